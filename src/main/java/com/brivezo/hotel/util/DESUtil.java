/*
 * Encrypts and decrypts strings with AES in GCM mode, and separately offers a fixed
 * character-substitution scheme. A string is encoded as GBK bytes, encrypted under a fresh 12-byte
 * IV that is prepended to the ciphertext, and Base64-encoded; decryption reverses each step with
 * the key held in the instance. That key comes either from setKey, which hashes a passphrase, or
 * from a random key made by the no-argument constructor, so both sides must share the same
 * passphrase. The substitution methods are static and need no key.
 */
package com.brivezo.hotel.util;

import java.security.Key;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密或解密算法(GCM模式，密文的前12字节是随机的IV)
 */
public class DESUtil {
	//私钥 
	Key key;  
	/**
	 * 注意：默认的为GBK的字符串作加密解密
	 * @param str 对str加密解密
	 */
    public DESUtil(String str){     
		setKey(str); //生成密匙       
    }  
    public DESUtil(){    
    	try {  
			// A random key exists only in this object, so text it encrypts can be decrypted only
			// through the same instance unless setKey replaces the key.
			key = KeyGenerator.getInstance("AES").generateKey();//随机生成密匙      
	    } catch (Exception e) {  
			throw new RuntimeException("Error initializing SqlMap class. Cause:"      
					+ e);  
	    }    
    }  
    /** 
       * 根据参数生成KEY，同一个参数总是生成同一个KEY 
      */  
    public  void setKey(String strKey){      
    	try {  
			// SHA-256 turns the GBK bytes of any passphrase into 32 bytes, which makes a 256-bit
			// AES key.
			key = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(strKey.getBytes("gbk")), "AES");  
	    } catch (Exception e) {  
			throw new RuntimeException("Error initializing SqlMap class. Cause:"      
					+ e);  
	    }    
    } 
    
    /** 
       * 编码成字符串 
      */  
    public String getEncString(String strMing){
    	byte[] byteMi=null; 
    	byte[] byteMing=null; 
    	String strMi="";  
		try{    
			byteMing=strMing.getBytes("gbk");    
    		byteMi=getEncCode(byteMing);    
    		strMi=Base64.encode(byteMi);
		}catch(Exception e){
			throw new RuntimeException("Error initializing SqlMap class. Cause:"
					+ e); 
		}finally{
			byteMing=null; 
			byteMi=null;
		 } 
		return strMi;
    }  
    /** 
       * 解码成字符串 
    */  
    public String getDesString(String strMi){
	    byte[] byteMing=null; 
		byte[] byteMi=null;
		String strMing="";   
		try {  
	 		byteMi=Base64.decode(strMi);
			byteMing=getDesCode(byteMi); 
			strMing=new String(byteMing,"gbk");	   
		}catch(Exception e){
		throw new RuntimeException("Error initializing SqlMap class. Cause:"
				+ e); 
		}      
		finally{
		byteMi=null;
		byteMing=null;
		}
		 return strMing;  
    } 
    /** 
       * 编码
    */  
    private byte[] getEncCode(byte[] byteS) {      
    	byte[] byteFina=null;      
    	Cipher cipher;      
    	try {           
    		byte[] iv = new byte[12];
    		// A new random IV is drawn on every call, so encrypting the same text twice gives
    		// different output.
    		new SecureRandom().nextBytes(iv);
    		cipher = Cipher.getInstance("AES/GCM/NoPadding");   
    		// doFinal appends the 128-bit tag to the ciphertext. The result is laid out as the
    		// 12-byte IV followed by the ciphertext and the tag.
    		cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));   
    		byte[] byteMi = cipher.doFinal(byteS);      
    		byteFina = new byte[iv.length + byteMi.length];
    		System.arraycopy(iv, 0, byteFina, 0, iv.length);
    		System.arraycopy(byteMi, 0, byteFina, iv.length, byteMi.length);
    	}catch (Exception e) { 
    		throw new RuntimeException("Error initializing SqlMap class. Cause:"      
    				+ e);  
    	}finally {  
    		cipher = null;   
    	}     
    	return byteFina;  
    }    
    /** 
       * 解码
    */  
    private byte[] getDesCode(byte[] byteD) {           
    	Cipher cipher;       
    	byte[] byteFina=null;      
    	try{           
    		cipher = Cipher.getInstance("AES/GCM/NoPadding");    
    		// The first 12 bytes are read back as the IV and the rest is decrypted. If the key
    		// differs or the data was altered, tag verification fails and the exception is
    		// rethrown as a RuntimeException.
    		cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, byteD, 0, 12));   
    		byteFina = cipher.doFinal(byteD, 12, byteD.length - 12);      
    	} catch(Exception e) {     
    		throw new RuntimeException("Error initializing SqlMap class. Cause:"       
    				+ e);
    	}finally {  
    		cipher=null;    }    
    	return byteFina;  
   
    }  
   
	 /**
      *主要用于测试 main方法  
      */  
    public static void main(String[] args){                   
    	// Encrypting and then decrypting with the same key gives str3 equal to str1.
    	DESUtil des= new DESUtil();
    	des.setKey("YOUR_TEST_KEY");//自定义密钥
    	String str1="ert45@#$3";  
    	String str2=des.getEncString(str1);//加密字符串,返回String的密文
    	String str3=des.getDesString(str2);//解密字符串,返回String的明文
    }
    
	/**
	 * Both alphabets hold the same 62 characters in different orders, so back undoes replace for
	 * every character they contain.
	 */
	private static final String  temp = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final String  temp1 ="zaqxswcdevfrbgtnhymjukilopPOIUYTREWQASDFGHJKLMNBVCXZ0987654321";
	
	/** 按temp到temp1的字符映射替换每个字符 */
	public static String getEnc(String str1){
		String Msg="";
		try {
			// Each character is replaced with the character at the same index in temp1. A
			// character missing from temp makes replace throw, and the catch then returns only the
			// characters converted before it.
			for (int i = 0; i < str1.length(); i++) {
				Msg+=replace(str1.toCharArray()[i]);
			}
			return Msg;
		} catch (Exception e) {
			return Msg;
		}
		
	}
	/** 按temp1到temp的字符映射还原每个字符 */
    public static String getDec(String str0){
    	String Msg="";
    	try {
		    // Each character is looked up in temp1 and replaced by the character at that index in
		    // temp, stopping at the first character temp1 lacks.
		    for (int i = 0; i < str0.length(); i++) {
		    	Msg+=back(str0.toCharArray()[i]);
		    }
		    return Msg;
		} catch (Exception e) {
			return Msg;
		}
    	
    }
    		
    public static char replace(char c) {
    		int x= temp.indexOf(c);
    		char y = temp1.toCharArray()[x];
    		return y;
    }
    public static char back(char c){
    	int x= temp1.indexOf(c);
		char y = temp.toCharArray()[x];
		return y;
    }

}
