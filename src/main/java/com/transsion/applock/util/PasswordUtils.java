/*
 * Stores and verifies the lock password and the lock pattern as digests in AppPrefs under separate
 * keys, and records under rlk_key_use_what which kind was saved last. Each check hashes the
 * entered value the same way as the save and compares the two strings. md5 and bytesToString must
 * therefore keep their exact output, or every stored secret stops matching.
 */
package com.transsion.applock.util;

import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PasswordUtils {
    
    public static String md5(String string){
        String hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, and a null input throws
            // NullPointerException here.
            digest.update(string.getBytes());
            byte[] resultBytes = digest.digest();
            
            hash = bytesToString(resultBytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        
        return hash;
    }
    
    public static String bytesToString(byte[] bytes){
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
                // Each byte is written as its signed decimal value with no separator, so bytes
                // 0x0A and 0xFF give "10-1".
                sb.append(bytes[i]);
            }
        return sb.toString();
    }

    /**
     * 获取密码字符串
     */
    public static String getPassword(
            Context context, ContentResolver resolver) {
    	// With a null default, AppPrefs returns an empty string when nothing is saved. Since a
    	// digest string is never empty, checks then fail.
    	String md5Value = AppPrefs.getStringWithDefault(context, "rlk_password_string", null);
        Log.i("jdoe_app_lock", "getPassword md5 saved:"+!TextUtils.isEmpty(md5Value));
        return md5Value;
    }

    /**
     * 保存密码字符串
     */
    public static void savePassword(Context context, String pwd, ContentResolver resolver) {
        String psdMd5 = PasswordUtils.md5(pwd);
        Log.i("jdoe_app_lock", "savePassword change to MD5"
                + ",save success ?"+ AppPrefs.putStringCommit(context,"rlk_password_string", psdMd5));
        AppPrefs.putString(context,"rlk_key_use_what", "rlk_password_string");
    }

    /**
     * 检测密码
     */
    public static boolean checkPassword(Context context, String pwd, ContentResolver resolver) {
        //将输入的密码md5加密后和已保存的密码md5比较，如果一样则正确
        String psdMd5 = PasswordUtils.md5(pwd);
        String savedPassword = PasswordUtils.getPassword(context, resolver);
        Log.i("MD5Helper_kxt","psdMd5 empty: " + TextUtils.isEmpty(psdMd5));
        Log.i("MD5Helper_kxt","savedPassword empty: " + TextUtils.isEmpty(savedPassword));
        // TextUtils.equals treats two nulls as equal, but md5 yields null only if MD5 is
        // unavailable, and getPassword gives an empty string, not null, for a missing key.
        if (android.text.TextUtils.equals(psdMd5, savedPassword)) {
            return true;
        }
        return false;
    }

    /**
     * 保存图案字符串
     */
    public static void savePattern(Context context, String pwd,
                                   ContentResolver resolver) {
        String md5Value = PasswordUtils.md5(pwd);
        Log.i("jdoe_app_lock", "savePattern change to MD5"
                +",save success ?"+ AppPrefs.putStringCommit(context,"rlk_pattern_string", md5Value));
        AppPrefs.putString(context,"rlk_key_use_what", "rlk_pattern_string");
    }

    /**
     * 获取图案字符串
     */
    public static String getPattern(Context context, ContentResolver resolver) {
    	String md5Value = AppPrefs.getStringWithDefault(context, "rlk_pattern_string", null);
        Log.i("jdoe_app_lock", "getPatternString md5 saved:"+!TextUtils.isEmpty(md5Value));
        return md5Value;
    }
    

    /**
     * 检测图案
     */
    public static boolean checkPattern(Context context, String pwd, ContentResolver resolver) {
        //将输入的图案md5加密后和已保存的图案md5比较，如果一样则正确
        String patternMd5 = md5(pwd);
        String savedPW = getPattern(context, resolver);
        if (android.text.TextUtils.equals(patternMd5, savedPW)) {
            return true;
        }
        return false;
    }
}
