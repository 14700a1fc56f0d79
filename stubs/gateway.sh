#!/usr/bin/env bash
# Makes the keys for a run of com.test.HlCupManual into target/hlcup (merchant.p12 in the classic
# PKCS#12 form that Bouncy Castle 1.45 reads, merchant.cer, gateway.p12, gateway.cer; password "secret"),
# then starts the gateway stand-in, stubs/GatewayStub.java, on port ${HLCUP_PORT:-8333}.
set -euo pipefail
cd "$(dirname "$0")/.."
DIR=target/hlcup
mkdir -p "$DIR"
for name in merchant gateway; do
    if [ ! -f "$DIR/$name.p12" ]; then
        keytool -J-Dkeystore.pkcs12.legacy -genkeypair -alias "$name" -keyalg RSA -keysize 2048 \
            -validity 36500 -dname "CN=$name" -storetype PKCS12 -keystore "$DIR/$name.p12" \
            -storepass secret -keypass secret
        keytool -exportcert -alias "$name" -keystore "$DIR/$name.p12" -storepass secret -file "$DIR/$name.cer"
    fi
done
exec java stubs/GatewayStub.java "${HLCUP_PORT:-8333}" "$DIR/merchant.cer" "$DIR/gateway.p12" secret
