/*
 * Sends one XML message read from the command line to an HTTP endpoint, signing it first and
 * checking the signature on the reply. TestPayReq calls signMsg, posts the GBK-encoded body, and
 * on a 200 reply passes the text to verifySign. It returns the reply only when verification
 * passes, and returns "" otherwise. The URL, key file, certificate file and key password are read
 * from system properties that have defaults.
 */
package com.test;

import com.tellevik.security.crypt.Crypt;
import com.tellevik.security.crypt.CryptException;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HlCupManual {
	private static Log log = LogFactory.getLog(HlCupManual.class);
	/**
	 * Read once when the class loads, so setting hlcup.url after that has no effect.
	 */
	private static final String SERVER_URL = System.getProperty("hlcup.url", "http://203.0.113.10:333/gzdsf/ProcessServlet");

	public static void main(String[] args) throws CryptException {
		HlCupManual tp = new HlCupManual();
		// With no argument an empty string is signed and sent.
		String strSendData = args.length > 0 ? args[0] : "";
		tp.TestPayReq(strSendData);
	}
	
	
	/**
	 * For "<A>x</A><SIGNED_MSG>s</SIGNED_MSG>", signedMsg is "s" and strMsg is "<A>x</A>", the
	 * text with the whole element cut out. Only the first SIGNED_MSG element is used. Crypt is
	 * never called when the tag is absent.
	 */
	private boolean verifySign(String strXML) throws CryptException{
		Crypt crypt = new Crypt("gbk");
		String pathCer = System.getProperty("hlcup.cer", "C:/ORA/ora/cert/gzdsf.cer");
		String strMsg = null;//报文主体
		String signedMsg = null;//签名值
		int iStart = strXML.indexOf("<SIGNED_MSG>");
		if (iStart != -1){
			int iEnd = strXML.indexOf("</SIGNED_MSG>");
			signedMsg = strXML.substring(iStart + "<SIGNED_MSG>".length(),
					iEnd);
			log.info(signedMsg);
			//对签名进行验证时，调用此语句
			strMsg = strXML.substring(0,iStart) + strXML.substring(iEnd + "</SIGNED_MSG>".length());
		}
		else{
			return false;
		}
		//验证签名
		if(crypt.verify(strMsg, signedMsg, pathCer)){
			log.info("verify ok");
			return true;
		}
		else{
			log.error("verify error");
			return false;			
		}				
	}
	/**
	 * Signs the text with the empty "<SIGNED_MSG></SIGNED_MSG>" placeholder removed, then writes
	 * the signature into that placeholder. If no placeholder is present, the signature is computed
	 * but the message comes back as given.
	 */
	private String signMsg(String strData) throws CryptException{
		String strRnt = "";
		Crypt crypt = new Crypt("gbk");
		String pathPfx = System.getProperty("hlcup.pfx", "C:/ORA/ora/MerCA/ORA@TEST1.p12");
		String strMsg = strData.replaceAll("<SIGNED_MSG></SIGNED_MSG>", "");
		
		String signedMsg = crypt.sign(strMsg, pathPfx,
				System.getProperty("hlcup.pfx.password", "<pfx-password>"));	
		strRnt = strData.replaceAll("<SIGNED_MSG></SIGNED_MSG>", "<SIGNED_MSG>" + signedMsg + "</SIGNED_MSG>");
		return strRnt;
	}
	/**
	 * 
	 * 测试支付请求
	 * 
	 * @param strSendData
	 *            发送的报文
	 * @return 从服务器返回的报文
	 */
	public String TestPayReq(String strSendData) throws CryptException {
		String strLogNo = String.valueOf(System.currentTimeMillis());
		String strResp1 = "";
		// 创建httpclient实例
		HttpClient httpClient = new HttpClient();
		// 创建post方法的实例
		PostMethod postMethod = new PostMethod(SERVER_URL);
		// Makes the request body string go out in GBK, matching the "gbk" Crypt instances and how
		// the reply is decoded.
		httpClient.getParams().setParameter("http.protocol.content-charset",
				"GBK");		
		strSendData = signMsg(strSendData);
		log.info(strSendData);
		System.out.println("发送报文：" + strSendData);

		postMethod.setRequestBody(strSendData);
		try {
			// 执行postMethod
			long startTime = System.currentTimeMillis();
			int statusCode = httpClient.executeMethod(postMethod);
			System.out.println("cost:" + (System.currentTimeMillis() - startTime));
			// A non-200 body is only logged, and strResp1 stays "", so the caller sees the same
			// result as a failed verification.
			if (statusCode != HttpStatus.SC_OK) {
				log.error("Method failed: " + postMethod.getStatusLine());
				byte[] responseBody = postMethod.getResponseBody();
				String strResp = new String(responseBody, "GBK");
				log.error(strResp);
			} else {
				byte[] responseBody = postMethod.getResponseBody();
				String strResp = new String(responseBody, "GBK");
				log.info("服务器返回:" + strResp);
				System.out.println(strResp);
				boolean bFlag = verifySign(strResp);
				if (bFlag){
					log.info("验签正确，处理服务器返回的报文");
					strResp1 = strResp;
				}
			}
		} catch (HttpException e) {
			log.error("Please check your provided http address!", e);
			e.printStackTrace();
		} catch (IOException e) {
			log.error(e);
		} catch (Exception e) {
			log.error(null, e);
		} finally {
			// 释放连接
			postMethod.releaseConnection();
		}
		return strResp1;
	}	

}
