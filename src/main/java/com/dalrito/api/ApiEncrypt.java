/*
 * Encrypts and decrypts API strings with AES in CBC mode, carried as Base64 text. Both directions
 * derive the same key and IV from a SHA-256 hex digest of a fixed seed string, so the values match
 * across calls and processes. Failures are absorbed rather than thrown. encryptData returns an
 * empty string when no key can be derived. decryptData hands back its input unchanged when it
 * cannot decode or decrypt it, and getDataHaveEncode and IsDoubleEncryption rely on this to tell
 * ciphertext from plain text.
 */
package com.dalrito.api;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ApiEncrypt {

    public static String encryptData(String message)  {
        String strData = "";
        String [] hashValues = getSha256Hash();
        if( hashValues == null || hashValues.length != 2 ) {
            return strData;
        }
        String strKey = hashValues[0];
        String strIv = hashValues[1];
        try {
            // Key and IV are the UTF-8 bytes of 16 hex characters each, giving a 16-byte AES-128
            // key and a 16-byte IV.
            String aes128Data = Base64.encodeToString( encryptAes(strIv.getBytes("UTF-8"), strKey.getBytes("UTF-8"),
                    message.getBytes("UTF-8") ), Base64.DEFAULT );
            // Base64.DEFAULT breaks lines every 76 characters; removing them leaves one unbroken
            // line.
            strData = aes128Data.replace("\n","");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        return strData;
    }

    public static String decryptData(String message) {
        String strData = message;
        try {
            // Text that is not valid Base64 throws IllegalArgumentException here, caught below, so
            // strData is still the original message.
            byte [] bData = Base64.decode(message, Base64.DEFAULT);
            String [] hashValues = getSha256Hash();
            if( hashValues == null || hashValues.length != 2 ) {
                return "";
            }
            String strKey = hashValues[0];
            String strIv = hashValues[1];

            strData = "";
            try {
                byte[] byteResult = decryptAes(strIv.getBytes("UTF-8"), strKey.getBytes("UTF-8"), bData);
                if (byteResult != null) {
                    strData = new String(byteResult, "UTF-8");
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            // A null or empty decryption result falls back to the input, so a failed decryption
            // returns the message as given.
            if( strData.contentEquals("") ){
                strData = message;
            }
        } catch( IllegalArgumentException ex ) {
            Log.e( "ApiEncrypt", "decryptData: " + ex.getMessage() );
        }
        return strData;
    }

    private static String [] getSha256Hash() {
        String [] result = null;
        String strText = "YOUR_HASH_SEED";
        String strHash =  encryptSha256( strText );
        // A 32-byte digest gives 64 hex characters; the first 16 become the key, the next 16 the
        // IV, and the rest go unused.
        if( strHash != null && strHash.length() >= 32  ){
            result = new String [2];
            result[0] = strHash.substring(0,16);
            result[1] = strHash.substring(16,32);
        }
        return result;
    }

    private static String encryptSha256(String message) {
        byte[] bytes = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.reset();
            // getBytes() without a charset uses the platform default.
            bytes = digest.digest(message.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        String digest = null;
        if (bytes != null) {
            // The width "%064x" left-pads with zeros, because BigInteger drops leading zero bytes;
            // a digest starting with byte 0x0a yields "0a…" instead of "a…", which keeps the key
            // and IV slices in place.
            digest = String.format("%0" + (bytes.length * 2) + "x", new BigInteger(1, bytes));
        }

        return digest;
    }

    private static byte [] encryptAes(byte [] ivData, byte [] keyData, byte [] message ){
        byte [] result = null;
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(keyData, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            IvParameterSpec iv = new IvParameterSpec(ivData);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            // Any exception, such as a wrong key length or a padding error, is printed and null is
            // returned; decryptAes below does the same.
            result = cipher.doFinal(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static byte [] decryptAes(byte [] ivData, byte [] keyData, byte [] encryptedMessage ){
        byte [] byteResult = null;
        try{
            SecretKeySpec keySpec = new SecretKeySpec(keyData, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            IvParameterSpec iv = new IvParameterSpec(ivData);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
            byteResult  = cipher.doFinal(encryptedMessage);
        } catch( Exception ex ) {
            ex.printStackTrace();
        }
        return byteResult;
    }

    /**
     * True when decryption changes the text, meaning the input was ciphertext; null counts as
     * encoded.
     */
    public static boolean getDataHaveEncode( String message ) {
        if( message == null ) {
            return true;
        }
        String strResult = decryptData( message );
        return !strResult.contentEquals(message);
    }

    /**
     * Decrypts one layer. If preData does not occur in the result (replace leaves the length
     * unchanged), it then checks whether that result is itself still ciphertext; if preData does
     * occur, it returns false. For message = encryptData(encryptData("x")) and preData "y", the
     * first decryption gives encryptData("x"), nothing is removed, and the second check decrypts
     * to "x", so the result is true.
     */
    public static boolean IsDoubleEncryption(String message, String preData) {
        String strResult = decryptData( message );
        String strReplaced = strResult.replace(preData,"");
        boolean bCheckData = strReplaced.length() == strResult.length();
        if( bCheckData ) {
            return getDataHaveEncode(strReplaced);
        }
        return false;
    }
}
