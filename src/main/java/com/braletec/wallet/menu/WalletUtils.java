/*
 * Shared static state and helpers for the wallet's payment screens. Dozens of public static fields
 * carry session, user, device and transaction values between screens, and the methods read and
 * write those fields directly. A payment request passes through them in order: requestPayload is
 * set, getTransactionId fills txnId, buildTransactionJson copies the amount and addresses into
 * private fields, and encryptFields then pipe-joins those same fields and encrypts them. Calling
 * encryptFields earlier sends empty or stale values. encodeRequestId and buildClientKey are paired
 * scramblers whose seeded random streams must stay in step. Most helpers turn their first failure
 * into a numbered message through the errorReported flag and rethrowUnchecked.
 */
package com.braletec.wallet.menu;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import com.braletec.wallet.gui.CipherPair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.elnenor.upi.security.services.CLServices;

/**
 * Final and made only of static members, so every screen in the process shares one copy of each
 * field.
 */
public final class WalletUtils {
    public static Context appContext = null;
    public static ResponseParser responseParser = null;
    public static boolean isDeviceIdEnabled = true;
    public static String errorMessage = null;
    public static String simIccId;
    public static int appVersionCode = 0;
    public static String loginNonce;
    public static String gcmToken;
    public static boolean debugEnabled = false;
    public static String bankCode;
    public static String hostUrl;
    public static String bankName;
    public static String fcmToken = null;
    public static boolean isRefreshing;
    public static boolean isSecureMode = false;
    public static boolean smsSent;
    public static String loginId;
    public static String otpValue;
    /**
     * Reset to null at the start of each isInvalidVersion check and, for a valid d.d.d value, set
     * to its digits without dots, so 1.2.3 becomes 123. generateTxnId parses it as an integer.
     */
    public static String appVersion;
    public static String accountNumber;
    public static String loginMobile = null;
    public static boolean isVerified = false;
    public static boolean isTxnInProgress = false;
    public static boolean isRegisteredDevice;
    public static boolean isSandbox = false;
    /**
     * Computed once when the class loads, from the platform release string.
     */
    public static final String osVersion = "Android " + Build.VERSION.RELEASE;
    public static String loginHash = null;
    /** The flow the screens serve: 1 login, 2 registration, 3 forgotten MPIN. */
    public static int screenMode;
    public static String authCode = null;
    public static String otp = null;
    public static String emailId;
    /**
     * buildUrlParams prefixes 91 to a ten-digit value and writes the result back here, so after
     * one call the field holds twelve digits.
     */
    public static String payerMobile;
    public static String customerName;
    /**
     * encryptFields and buildTransactionJson prefix 91 to a ten-digit value in place, so a second
     * call sees twelve digits and leaves the value as it is.
     */
    public static String mobileNumber;
    public static String deviceToken;
    public static String pinHash;
    public static String customerId;
    public static String storeId;
    public static boolean isCancelled;
    /**
     * First segment of both the generateTxnId result and the buildUrlParams string; a null value
     * is appended as the four letters of the word null.
     */
    public static String merchantCode;
    public static String sessionToken;
    public static String bankIfsc;
    public static boolean isSuccess;
    public static String screenInches;
    public static String userName;
    public static String npciUrl;
    public static boolean isReady;
    public static String userEmail;
    public static boolean isOtpRequired;
    public static String terminalId;
    public static boolean isMpinSet;
    public static boolean isPaused;
    public static boolean isLoggedIn;
    public static boolean isBalanceShown;
    public static boolean isTimeout;
    public static String gcmId;
    public static String encodedMobile;
    public static String cvvValue;
    public static String payerVpa;

    /**
     * Joins the three parts with pipes, passes the joined text through CryptoUtil.sha256, and
     * encrypts that result via CryptoUtil.aesEncrypt with the key decoded from hex. The output is
     * single-line Base64. Any exception along the way is printed, and the caller gets null.
     */
    public static String encryptPayload(String firstPart, String otpValue, String keyHex, String lastPart) {

        String ciphertext = null;
        try {
            String plainText =  firstPart + "|" + otpValue + "|"
                         + lastPart;
            // The hex key is kept in the shared encryptionKey field before encryption starts, so
            // it is stored even when a later step fails.
            encryptionKey = keyHex;
            byte[] byteCipherText = CryptoUtil.aesEncrypt(CryptoUtil.sha256(plainText),
                    CryptoUtil.hexToBytes(keyHex));
            ciphertext = android.util.Base64.encodeToString(byteCipherText, android.util.Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ciphertext;
    }
    /**
     * Must be assigned before getChallenge runs; while it is null, getChallenge returns null.
     */
    public static CLServices clServices = null;
    /**
     * Reads the device model and OS release and builds an uppercase alphanumeric token from them
     * locally; no shared field is written, so the only outward effect is an exception when reading
     * fails.
     */
    public static final void collectDeviceInfo() {
        try {
            try {
                if (isDeviceIdEnabled) {
                    Long tsLong = Long.valueOf(Long.parseLong(String.valueOf(System.currentTimeMillis())));
                }
                String deviceModel = Build.MODEL;
                String osRelease = Build.VERSION.RELEASE;
                String token = (deviceModel + osRelease).toUpperCase();
                // keeps only letters and digits; the result is not used further
                String updatedToken = "";
                for (int i = 0; i < token.length(); i++) {
                    char ch = token.charAt(i);
                    if(ch >= 'a' && ch <= 'z' || ch >= '0' && ch <= '9' || ch >= 'A' && ch <= 'Z')
                        updatedToken = updatedToken + ch;
                }
            } catch (Exception e) {
                // The first failure across the class sets errorReported and is reported with a
                // numbered message. Once the flag is set, later failures propagate as the original
                // exception instead.
                if(errorReported)
                    throw e;

                errorReported = true;
                throw new Exception("20158:Unable to get property.Please restart the application and try again.");
            }
        } catch (Throwable throwable) {
            // rethrowUnchecked never returns normally. The throw keyword here only tells the
            // compiler that this branch ends, and the exception leaves unchanged, whether checked
            // or not.
            throw rethrowUnchecked(throwable);
        }

    }

    /**
     * Shared by every method that uses the numbered-message pattern. Code in this class only ever
     * sets it to true, so only the first failure in the process is shown as a numbered user
     * message.
     */
    public static boolean errorReported = false;
    public static Object syncLock = new Object();

/**
 * Parses a timestamp by fixed positions in the layout dd/MM/yyyy HH:mm:ss, the layout getTimestamp
 * produces; the separator characters are skipped by position and not checked. Returns the whole
 * days from that moment to now, truncated toward zero: 50 hours ago gives 2, and a moment in the
 * future gives 0 or a negative count.
 */
public static long daysSinceDate(String date, int days)  {
        try {
            try{
                int Day = Integer.parseInt(date.substring(0, 2));
                int Month = Integer.parseInt(date.substring(3, 5));
                int Year = Integer.parseInt(date.substring(6, 10));
                int hours = Integer.parseInt(date.substring(11, 13));
                int mins = Integer.parseInt(date.substring(14, 16));
                int sec = Integer.parseInt(date.substring(17, 19));
                Calendar calendarObjDate = Calendar.getInstance();
                // Maps the 1-based month from the text to Calendar's 0-based month constant. A
                // month outside 1 to 12 leaves the current month from getInstance in place.
                if (Month == 1)
                    calendarObjDate.set(Calendar.MONTH, 0);
                else if (Month == 2) {
                    calendarObjDate.set(Calendar.MONTH, 1);
                } else if (Month == 3) {
                    calendarObjDate.set(Calendar.MONTH, 2);
                } else if (Month == 4) {
                    calendarObjDate.set(Calendar.MONTH, 3);
                } else if (Month == 5) {
                    calendarObjDate.set(Calendar.MONTH, 4);
                } else if (Month == 6) {
                    calendarObjDate.set(Calendar.MONTH, 5);
                } else if (Month == 7) {
                    calendarObjDate.set(Calendar.MONTH, 6);
                } else if (Month == 8) {
                    calendarObjDate.set(Calendar.MONTH, 7);
                } else if (Month == 9) {
                    calendarObjDate.set(Calendar.MONTH, 8);
                } else if (Month == 10) {
                    calendarObjDate.set(Calendar.MONTH, 9);
                } else if (Month == 11) {
                    calendarObjDate.set(Calendar.MONTH, 10);
                } else if (Month == 12) {
                    calendarObjDate.set(Calendar.MONTH, 11);
                }
                // Calendar.getInstance starts at the current moment, so every field down to
                // milliseconds is overwritten for the difference to be exact.
                calendarObjDate.set(Calendar.DAY_OF_MONTH, Day);
                calendarObjDate.set(Calendar.YEAR, Year);
                calendarObjDate.set(Calendar.HOUR_OF_DAY, hours);
                calendarObjDate.set(Calendar.MINUTE, mins);
                calendarObjDate.set(Calendar.SECOND, sec);
                calendarObjDate.set(Calendar.MILLISECOND, 0);
                Date dateObj = calendarObjDate.getTime();
                Date now = new Date();
                // Integer division by one day in milliseconds drops the partial day.
                long minLeft = (now.getTime() - dateObj.getTime()) / (24 * 60 * 60 * 1000);
                return minLeft;
            }catch(Exception e){
                e.printStackTrace();
                // Text shorter than 19 characters, or with a non-digit in a numeric field, reaches
                // here through the substring or parse exception.
                throw new Exception("6301:Unable to display the page.Please restart the application and try again: "+e.toString());
            }
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }

    }


    /**
     * Left-pads with the character 0 to exactly length characters, or cuts a longer input to its
     * first length characters. For example, 7 at length 3 gives 007, 12345 at length 3 gives 123,
     * and null gives 000.
     */
    private static String padLeft(String inputString, int length, char ch, char ch2) {
        try {
            String padding = new String();
            if(inputString == null){
                inputString = "";
            }

            try {
                if (inputString.length() >= length) {
                    return inputString.substring(0, length);
                } else {
                    for (var i = 0; i <length - inputString.length(); i++) {
                        padding=padding+"0";
                    }
                    return padding + inputString;
                }
            } catch (Exception e) {
                if (errorReported)
                    throw e;

                errorReported = true;
                throw new Exception("20038:Unable to process the request.Please try again.");
            }
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }

    }


    /**
     * Produces uppercase hex, two characters per byte with the high nibble first. Masking before
     * the unsigned shift keeps negative bytes in range, so byte -1 becomes FF. An empty array
     * gives an empty string.
     */
    public static String toHex(byte[] buf) {
        char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();
        char[] chars = new char[2 * buf.length];
        for (int i = 0; i < buf.length; ++i) {
            chars[2 * i] = HEX_CHARS[(buf[i] & 0xF0) >>> 4];
            chars[2 * i + 1] = HEX_CHARS[buf[i] & 0x0F];
        }
        return new String(chars);
    }

    /**
     * Expects the public key as Base64 of an X.509 SubjectPublicKeyInfo structure. With PKCS#1
     * v1.5 padding, data may be at most the key size in bytes minus 11; larger input fails with
     * IllegalBlockSizeException. The padding is randomized, so equal inputs give different
     * outputs.
     */
    public static String rsaEncrypt(byte[] data, String publicKeyBase64) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(
                android.util.Base64.decode(publicKeyBase64, android.util.Base64.DEFAULT));
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(keySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // DEFAULT Base64 inserts line breaks, and replaceAll strips them to give a single-line
        // string.
        return android.util.Base64.encodeToString(cipher.doFinal(data), android.util.Base64.DEFAULT)
                .replaceAll("[\n\r]", "");
    }


    public static boolean isLogEnabled = false;

    /**
     * getActiveNetworkInfo returns null when no network is active. The resulting exception is
     * caught and reported as not connected, as is any other failure such as a missing permission.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean connected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            connected = cm.getActiveNetworkInfo().isConnectedOrConnecting();
            return connected;
        } catch (Exception e) {
            connected = false;
        }
        return connected;
    }

    /**
     * Null-tolerant equality: a null first argument yields false even when the second is also
     * null, and a null second argument with a non-null first also yields false through
     * String.equals.
     */
    public static boolean safeEquals(String str, String comparedStr) {
        try {
            boolean result = false;
            if (str != null) {
                try {
                    result = str.equals(comparedStr);
                } catch (Exception e) {
                    if (errorReported)
                        throw e;

                    errorReported = true;
                    throw new Exception("20092:Unable to process.Please restart the application and try again.");
                }
                if (result)
                    return true;
            }
            return result;
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }


    /** Escapes a value for a single-quoted JavaScript string: all but ASCII letters and digits become Unicode escapes. */
    public static String jsEscape(String value) {
        // String.valueOf turns null into the letters of the word null, which then pass through
        // unchanged.
        final String text = String.valueOf(value);
        final StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                // Each UTF-16 unit is escaped separately with four lowercase hex digits. A space
                // becomes backslash u0020, and a character outside the basic plane becomes two
                // escapes.
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Splits on every occurrence of the token and keeps empty pieces. With a pipe token, a||b
     * gives a, an empty string and b; a| gives a and an empty last element; text without the token
     * gives a one-element array. Null input ends in the numbered message.
     */
    public static final String[] splitString(String str, char splitAtToken) {
        try {
            String[] result = null;
            int arrayIdx = 0;
            try {
                while (str.indexOf(splitAtToken) != -1) {
                    int tokenIdx = str.indexOf(splitAtToken);
                    result = addToArray(result, arrayIdx, str.substring(0, tokenIdx));
                    str = str.substring(tokenIdx + 1);
                    arrayIdx++;
                }
            } catch (Exception e) {
                if (errorReported)
                    throw e;

                errorReported = true;
                throw new Exception("20090:Unable to process.Please restart the application and try again.");
            }
            // The loop only exits once no token is left, so this condition holds whenever the loop
            // ends normally, and the trailing piece is appended.
            if (str.indexOf(splitAtToken) == -1) {
                result = addToArray(result, arrayIdx, str);
            }
            return result;
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * Writes elt at idx, reusing the array when idx already fits; otherwise it allocates idx + 1
     * slots and copies the old entries. splitString passes idx equal to the current length, so
     * each call grows the array by exactly one.
     */
    private static String[] addToArray(String[] inputArr, int idx, String elt) {
        try {
            String[] temp = null;
            try {
                if (idx < 0 || (inputArr != null && idx < inputArr.length)) {
                    temp = inputArr;
                } else {
                    temp = new String[idx + 1];
                    if (inputArr != null) {
                        System.arraycopy(inputArr, 0, temp, 0, inputArr.length);
                    }
                }
                temp[idx] = elt;
            } catch (Exception e) {
                if (errorReported)
                    throw e;

                errorReported = true;
                throw new Exception("20091:Unable to process.Please restart the application and try again.");
            }
            return temp;
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * Builds GPRS and a space, then day of month, hour, minute and second as two digits each,
     * milliseconds as three digits, and one random digit from 0 to 8: 17 characters in all. Two
     * calls in the same millisecond differ at most in the last digit.
     */
    public static String generateGprsId() {
        try {
            StringBuffer generated = new StringBuffer("");
            try {
                Calendar now = Calendar.getInstance();
                Random random = new SecureRandom();
                int value = random.nextInt(9);
                generated.append("GPRS ");
                generated.append(new StringBuilder().append(now.get(Calendar.DAY_OF_MONTH) < 10 ? "0" : "").append(now.get(Calendar.DAY_OF_MONTH)).toString());
                // The test hour + 1 <= 10 pads hours 0 to 9, the same range as the < 10 checks on
                // the other fields.
                generated.append((new StringBuilder().append(now.get(Calendar.HOUR_OF_DAY) + 1 <= 10 ? "0" : "").append(now.get(Calendar.HOUR_OF_DAY)).append(now.get(Calendar.MINUTE) < 10 ? "0" : "").append(now.get(Calendar.MINUTE)).append(now.get(Calendar.SECOND) < 10 ? "0" : "").append(now.get(Calendar.SECOND)).toString()));
                // Milliseconds are zero-padded to three digits: 7 becomes 007 and 45 becomes 045.
                if (now.get(Calendar.MILLISECOND) < 10)
                    generated.append("00" + now.get(Calendar.MILLISECOND));
                else if (now.get(Calendar.MILLISECOND) < 100)
                    generated.append("0" + now.get(Calendar.MILLISECOND));
                else
                    generated.append("" + now.get(Calendar.MILLISECOND));
                generated.append(new Integer(value).toString());
            } catch (Exception e) {
                if (errorReported)
                    throw e;

                errorReported = true;
                throw new Exception("20088:Unable to get random number.Please restart the application and try again.");
            }
            return generated.toString();
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * Reduces a string to a decimal string of exactly numberOfDigits characters. It returns null
     * for a null or blank seed, for 20 or more digits, or on any exception. The long is allowed to
     * overflow and wrap during mixing, and Math.abs of the final value supplies the digits.
     */
    private static String hashToDigits(String hashSeed, int numberOfDigits) {
        try {
            int strLen = hashSeed.length();

            String hashToDigits = null;

            if (numberOfDigits >= 20)
                return null;

            if ((hashSeed == null) || (hashSeed.trim().equals(""))) {
                return null;
            }
            long hash = 0;
            for (int i = 0; i < hashSeed.length(); i++) {
                // Each step shifts the running value left by seven bits and mixes in the seed
                // length, the position and the character code, so a given seed always yields the
                // same number.
                hash = (hash << 7) + (strLen << 8) - (i << 6) + hashSeed.charAt(i);
            }

            hashToDigits = String.valueOf(Math.abs(hash));

            if ((hashToDigits == null) || (hashToDigits.trim().equals("")))
                return null;

            // folds the digits into chunks of the requested length until it fits
            while (hashToDigits.length() > numberOfDigits) {
                long sum = 0;
                // With 8 digits, 1234567890123 splits into 12345678 and 90123, which sum to
                // 12435801; that already fits, so the loop ends.
                for (var i = 0; i < hashToDigits.length(); i += numberOfDigits) {
                    if (i + numberOfDigits <= hashToDigits.length()) {
                        sum += Long.parseLong(hashToDigits.substring(i, i + numberOfDigits));
                    } else {
                        sum += Long.parseLong(hashToDigits.substring(i));
                    }
                }

                hashToDigits = String.valueOf(sum);
            }
            // Short results are left-padded with zeros taken from a 20-zero string, which is why
            // numberOfDigits must stay below 20. For example, 42 at 8 digits becomes 00000042.
            if (hashToDigits.length() < numberOfDigits) {
                hashToDigits = "00000000000000000000" + hashToDigits;
                hashToDigits = hashToDigits.substring(hashToDigits.length() - numberOfDigits);
            }

            return hashToDigits;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Scrambles an uppercased request id. The first three characters are lowered by the digits of
     * a random key from 0 to 98. Each later character is looked up in a symbol set, moved by an
     * offset drawn from four Random streams seeded with hashes of that key, and written as a
     * letter or digit. buildClientKey reverses this for ids starting with ISO, so the key
     * derivation, both character sets and MenuStrings.codeLength must stay the same in the two
     * methods.
     */
    public static String encodeRequestId(String requestId, String extra, boolean flag) {
        try {
            long l = 999999;
            long l1 = 999999999;

            Random[] rand = new Random[4];
            String checkSum = "";
            String keyString = "";
            try {


               requestId = requestId.toUpperCase();

                Random randomGenerator = new SecureRandom();
                int randInt = randomGenerator.nextInt(99);

                // The random value is padded to three digits, so 42 becomes 042. These digits both
                // shift the prefix and salt every hash below.
                String sRandKey = padLeft(String.valueOf(randInt), 3, '0', 'L');
                // Fixed seeds give the same four base keys on every call, so only randInt makes
                // outputs differ between calls with the same id.
                long lRandKey = Math.abs(Long.parseLong(hashToDigits("123456789", 9)));
                String sMobArrKey = padLeft(String.valueOf(lRandKey), 9, '0', 'L');
                long lLocArrKey = Math.abs(Long.parseLong(String.valueOf("123456")));
                String sLocArrKey = padLeft(String.valueOf(lLocArrKey), 6, '0', 'L');
                long lAmountArrKey = Math.abs(Long.parseLong(String.valueOf("1234567")));
                String sAmountArrKey = padLeft(String.valueOf(lAmountArrKey), 7, '0', 'L');
                long lTODArrKey = Math.abs(Long.parseLong(String.valueOf("1234567")));
                String sTODArrKey = padLeft(String.valueOf(lTODArrKey), 7, '0', 'L');

                long lCNrandMLVALueArr  = 0;
                long lCNrandMLAmtArr = 0;
                long lCNrandMLCompositeKeyArr = 0;
                // The three values differ only in how many base keys are subtracted; each is
                // reduced modulo l before hashing.
                lCNrandMLVALueArr = Math.abs(lRandKey - lLocArrKey + Long.parseLong(String.valueOf(randInt))) % l;
                lCNrandMLAmtArr = Math.abs(lRandKey - lLocArrKey - lAmountArrKey + Long.parseLong(String.valueOf(randInt))) % l;
                lCNrandMLCompositeKeyArr = Math.abs(lRandKey - lLocArrKey - lAmountArrKey - lTODArrKey + Long.parseLong(String.valueOf(randInt))) % l;

                long lHashLocKey = 0;
                long lHashTOD = 0;
                long lHashAmount = 0;
                long lHashTOTAL = 0;
                lHashLocKey = Math.abs(Long.parseLong(hashToDigits(String.valueOf(lCNrandMLVALueArr) + sRandKey, 9)));
                lHashTOD = Math.abs(Long.parseLong(hashToDigits(String.valueOf(lCNrandMLAmtArr) + sRandKey, 9)));
                lHashAmount = Math.abs(Long.parseLong(hashToDigits(String.valueOf(lCNrandMLCompositeKeyArr) + sRandKey, 9)));
                lHashTOTAL = Math.abs(lHashLocKey + lHashTOD + lHashAmount - lCNrandMLVALueArr - lCNrandMLAmtArr - lCNrandMLCompositeKeyArr) % l1;


                // Each hashToDigits call yields eight digits, so the checksum is 32 digits long.
                checkSum = hashToDigits(sMobArrKey + String.valueOf(lHashLocKey) + sRandKey, 8);
                checkSum += hashToDigits(sLocArrKey + String.valueOf(lHashTOD) + sRandKey, 8);
                checkSum += hashToDigits(sAmountArrKey + String.valueOf(lHashAmount) + sRandKey, 8);
                checkSum += hashToDigits(sTODArrKey + String.valueOf(lHashTOTAL) + sRandKey, 8);

                int nCheckSumLen = checkSum.length();

                // the first three characters are shifted down by the digits of the random key
                StringBuffer sbPrefix = new StringBuffer();
                for (int i = 0; i < 3; i++) {
                    sbPrefix.append((char) (requestId.charAt(i) - Integer.parseInt(sRandKey.substring(i, i + 1))));
                }

                // Seeding java.util.Random with the hashes makes each stream repeat exactly for
                // the same key, which is what lets buildClientKey replay the draws.
                rand[0] = new Random(lHashLocKey);
                rand[1] = new Random(lHashTOD);
                rand[2] = new Random(lHashAmount);
                rand[3] = new Random(lHashTOTAL);

                // Draws 128 times, four per checksum digit, each draw adding a two-digit number
                // from 10 to 99, for 256 key digits. This advances the streams to the same point
                // the decoder reaches before its per-character draws.
                for (int i =0; i< nCheckSumLen * 4; i++) {
                    int nDigitAsc = checkSum.charAt(i % nCheckSumLen) - 48;

                    int nUniqueDigit = (randInt + i + nDigitAsc) % 4;

                    int nUniqueNumKey = Integer.parseInt(rand[nUniqueDigit].nextInt(90) + 10 + "");

                    keyString += String.valueOf(nUniqueNumKey);
                }
                String sValidateChecksum = checkSum + keyString;

                int nValidateChecksumLen = sValidateChecksum.length();

                StringBuffer sbReqRefId = new StringBuffer();

                // Only characters in this set may follow the first three. Lowercase letters are
                // accepted because the id was uppercased first; any other character throws
                // IllegalArgumentException.
                String searchable = " &\'()*+,-./0123456789:ABCDEFGHIJKLMNOPQRSTUVWXYZ|~[];?_{}@\"\\=";

                for (int j = 3 ; j < requestId.length(); j++)
                {
                    char number = requestId.charAt(j);
                    int len = searchable.indexOf(number);
                    if (len != -1) {
                        // The stream is chosen by position. The offset adds the position, one draw
                        // below MenuStrings.codeLength, and one digit of the checksum-plus-key
                        // string, read cyclically from its start at j = 3.
                        int nUniqueDigit = j % 4;
                        len = len + j + rand[nUniqueDigit].nextInt(MenuStrings.codeLength) +
                                Integer.parseInt(String.valueOf(sValidateChecksum.charAt((j - 3) % nValidateChecksumLen)));
                    } else {
                        throw new IllegalArgumentException("Invalid string");
                    }

                    // Repeated subtraction reduces the sum modulo codeLength. The result indexes
                    // the 62-character alphanumeric alphabet, so codeLength must not exceed 62 for
                    // charAt to stay in range.
                    while (len >= MenuStrings.codeLength) {
                            len = len - MenuStrings.codeLength;
                    }

                    sbReqRefId.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(len));

                }

                sbPrefix.append(sbReqRefId);
                requestId = sbPrefix.toString();

                // An odd-length result is reversed as a whole. buildClientKey reverses any
                // odd-length input before decoding, which works because encoding keeps the length
                // unchanged.
                if (requestId.length() % 2 == 1)
                    requestId = new StringBuilder(requestId).reverse().toString();

            } catch (Exception e) {
                if (errorReported)
                    throw e;

                errorReported = true;
                throw new Exception("20156:Unable to encrypt the request.Please restart the application and try again.");
            }
            return requestId.toString();
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }



    /**
     * Walks every network interface and returns the first address that is not loopback and
     * contains no colon. Returns an empty string when none is found or enumeration fails.
     */
    public static String getIpAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        // only IPv4 addresses are returned, whatever the flag says
                        if (isIPv4)
                            return sAddr;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }


    /**
     * Returns true for anything other than digit, dot, digit, dot, digit in exactly five
     * characters, such as null, 1.2, 10.2.3 or 1a2.3. For a valid value it stores the digits
     * without dots in appVersion, so 1.2.3 leaves 123; for an invalid value appVersion stays null.
     */
    public static final boolean isInvalidVersion(String version){
        try {
            boolean flag = false;
            appVersion = null;
            if(version == null) {
                flag = true;
            }
            else {
                try {
                    if (version != null) {
                        if (version.length() != 5) {
                            return true;
                        }
                        for (int i = 0; i < version.length(); i++) {
                            char ch = version.charAt(i);
                            if (i == 1 && ch != '.') {
                                return true;
                            }
                            if (i == 3 && ch != '.') {
                                return true;
                            }
                            if ((i != 1 && i != 3) && (ch < '0' || ch > '9')) {
                                return true;
                            }
                        }
                    }
                    // Once the format check has passed, the even positions hold the three digits.
                    for (int i = 0; i < version.length(); i++) {
                        if (i % 2 == 0) {
                            char ch = version.charAt(i);
                            if (appVersion == null) {
                                appVersion = String.valueOf(ch);
                            } else {
                                appVersion = appVersion + String.valueOf(ch);
                            }
                        }
                    }
                } catch (Exception e) {
                    if (errorReported)
                        throw e;
                    errorReported = true;
                    throw new Exception("20102:Unable to process.Please restart the application and try again.");
                }
            }
            return flag;
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }


    /**
     * Checks the views in the order given and stops at the first failure, showing a short toast
     * and returning false. Views other than EditText, CheckBox and Spinner are skipped. EditText
     * rules are keyed on the hint text, so changing a hint removes its length rule.
     */
    public static boolean validateFields(View... elts) {
        try {
            try {
                for (int i = 0; i < elts.length; i++) {
                    if (elts[i] instanceof EditText) {
                        EditText etextView = (EditText) elts[i];
                        // Because of the trim, a value of only spaces counts as empty.
                        if (etextView.getText().toString().trim().equals("") || etextView.getText().toString().length() == 0) {
                            Toast toast = Toast.makeText(etextView.getContext(), "The field " + etextView.getHint() + " is empty", Toast.LENGTH_SHORT);
                            toast.show();
                            return false;
                        }
                        // Only the length is checked: MPIN, New MPIN and Confirm MPIN need exactly
                        // 4 characters, and Mobile Number below needs exactly 10.
                        if ((etextView.getHint().toString().equals("MPIN") || etextView.getHint().toString().equals("New MPIN") || etextView.getHint().toString().equals("Confirm MPIN")) && etextView.getText().toString().length() != 4) {
                            Toast toast = Toast.makeText(etextView.getContext(), "MPIN should be of 4 digits", Toast.LENGTH_SHORT);
                            toast.show();
                            return false;
                        }
                        if (etextView.getHint().toString().equals("Wallet PIN") && etextView.getText().toString().length() != 4) {
                            Toast toast = Toast.makeText(etextView.getContext(), "Wallet PIN should be of 4 digits", Toast.LENGTH_SHORT);
                            toast.show();
                            return false;
                        }
                        if (etextView.getHint().toString().equals("Mobile Number") && etextView.getText().toString().length() != 10) {
                            Toast toast = Toast.makeText(etextView.getContext(), "Mobile Number should be of 10 digits", Toast.LENGTH_SHORT);
                            toast.show();
                            return false;
                        }
                    } else if (elts[i] instanceof CheckBox) {
                        CheckBox cBox = (CheckBox) elts[i];
                        if (!cBox.isChecked()) {
                            Toast toast1 = Toast.makeText(cBox.getContext(), "Please check the checkbox", Toast.LENGTH_SHORT);
                            toast1.show();
                            return false;
                        }
                    } else if (elts[i] instanceof Spinner) {
                        Spinner registerSpinnerObj = (Spinner) elts[i];
                        // A spinner whose selected item equals the first entry of
                        // MenuStrings.mainMenu counts as nothing chosen.
                        if (registerSpinnerObj.getSelectedItem().toString().equals(MenuStrings.mainMenu[0])) {
                            Toast toast1 = Toast.makeText(registerSpinnerObj.getContext(), "No details selected", Toast.LENGTH_SHORT);
                            toast1.show();
                            return false;
                        }
                    }
                }
            } catch (Exception e) {
                // An EditText without a hint, or a spinner with no selection, throws on toString
                // and ends here.
                if (errorReported)
                    throw e;

                errorReported = true;
                throw new Exception("20086:Unable to validate.Please restart the application and try again.");
            }
            return true;
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }


    /**
     * Delegates to clServices, passing the type before the id. Any exception, including one from
     * an unassigned clServices, is printed and turns into a null result.
     */
    public static String getChallenge (String requestId, String challengeType){
        String strChallenge = null;
        try
        {
            strChallenge = clServices.getChallenge(challengeType, requestId);

            } catch (Exception e) {
            e.printStackTrace();
        }
        return strChallenge;
    }

    /**
     * True for null or the empty string only; a string of spaces counts as not empty.
     */
    public static boolean isNullOrEmpty(String str){
        try {
            boolean result = true;

            if(str!=null){
                try{
                    result = str.equals("");
                }catch(Exception e){
                    if(errorReported)
                        throw e;

                    errorReported = true;
                    throw new Exception("20089:Unable to process.Please restart the application and try again.");
                }

                if(!result)
                    return false;
            }

            return result;
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * Concatenates merchantCode, a random number from 10000 to 99999, sessionId, and appVersion as
     * a zero-padded five-digit integer. Merchant M1, random 12345, session S and appVersion 123
     * give M112345S00123. appVersion must already be set, normally by isInvalidVersion; a null or
     * non-numeric value ends in the 20088 message.
     */
    public static String generateTxnId(){
        try {
            StringBuffer txn = new StringBuffer("");
            try {
                Random random = new SecureRandom();
                int value = random.nextInt(90000) + 10000;
                txn.append(merchantCode);
                txn.append(String.valueOf(value));
                txn.append(sessionId);
                // replace drops any dots, so a raw 1.2.3 would also parse as 123.
                int intAppVersion = Integer.parseInt(appVersion.replace(".", ""));
                txn.append(String.format("%05d", intAppVersion));
            } catch (Exception e) {
                e.printStackTrace();
                throw new Exception("20088:Unable to get random number.Please restart the application and try again.");
            }
            return txn.toString();
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * Decodes a string that encodeRequestId produced from an id starting with ISO, and returns T
     * followed by the recovered id. The salt is rebuilt from the first three characters. From it
     * come the same base keys, hashes, seeded Random streams and 256 key digits, so each later
     * character can be shifted back. Any exception, including a character outside the alphanumeric
     * alphabet, is printed and yields an empty string.
     */
    public static String buildClientKey(String sessionId) {
        String strKey = "";
        long lCNrandMLVALueArr;
        long lCNrandMLAmtArr;
        long lCNrandMLCompositeKeyArr;
        long lHashLocKey;
        long lHashTOD;
        long lHashAmount;
        long lHashTOTAL;
        long l = 999999;
        long l1 = 999999999;
        Random[] rand = new Random[4];
        String checkSum = "";
        String keyString = "";
        try {
            int nCheckSumLen = 0;
            StringBuffer str = new StringBuffer(sessionId);
            // Undoes the whole-string reversal that encodeRequestId applies to odd-length results.
            if(str.length()%2==1)
                sessionId = str.reverse().toString();

            // the salt is the difference between "ISO" and the first three characters
            str = new StringBuffer();
            for (int i = 0; i < 3; i++) {
                char sessionChar = sessionId.charAt(i);
                char prefixChar = "ISO".charAt(i);
                str.append(prefixChar - sessionChar);
            }
            String str1 = str.toString();
            int nCustomSalt = Integer.parseInt(str1);
            // These constants and formulas must match encodeRequestId step for step; otherwise the
            // seeds differ and the decoded characters do not match the original.
            long lMobNumberKey = Math.abs(Long.parseLong(hashToDigits("123456789", 9)));
            String sMobArrKey = padLeft(String.valueOf(lMobNumberKey), 9, '0', 'L');
            long lLocArrKey = Math.abs(Long.parseLong(String.valueOf("123456")));
            String sLocArrKey = padLeft(String.valueOf(lLocArrKey), 6, '0', 'L');
            long lAmountArrKey = Math.abs(Long.parseLong(String.valueOf("1234567")));
            String sAmountArrKey = padLeft(String.valueOf(lAmountArrKey), 7, '0', 'L');
            long lTODArrKey = Math.abs(Long.parseLong(String.valueOf("1234567")));
            String sTODArrKey = padLeft(String.valueOf(lTODArrKey), 7, '0', 'L');

            lCNrandMLVALueArr = Math.abs(lMobNumberKey - lLocArrKey + nCustomSalt) % l;
            lCNrandMLAmtArr = Math.abs(lMobNumberKey - lLocArrKey - lAmountArrKey + nCustomSalt) % l;
            lCNrandMLCompositeKeyArr = Math.abs(lMobNumberKey - lLocArrKey - lAmountArrKey - lTODArrKey + nCustomSalt) % l;

            // str1 keeps its leading zeros, matching the encoder's padded sRandKey in the hash
            // inputs.
            lHashLocKey = Math.abs(Long.parseLong(hashToDigits(String.valueOf(lCNrandMLVALueArr) + str1, 9)));
            lHashTOD = Math.abs(Long.parseLong(hashToDigits(String.valueOf(lCNrandMLAmtArr) + str1, 9)));
            lHashAmount = Math.abs(Long.parseLong(hashToDigits(String.valueOf(lCNrandMLCompositeKeyArr) + str1, 9)));
            lHashTOTAL =  Math.abs(lHashLocKey + lHashTOD + lHashAmount - lCNrandMLVALueArr - lCNrandMLAmtArr - lCNrandMLCompositeKeyArr) % l1;


            checkSum = hashToDigits(sMobArrKey + String.valueOf(lHashLocKey) + str1, 8);
            checkSum += hashToDigits(sLocArrKey + String.valueOf(lHashTOD) + str1, 8);
            checkSum += hashToDigits(sAmountArrKey + String.valueOf(lHashAmount) + str1, 8);
            checkSum += hashToDigits(sTODArrKey + String.valueOf(lHashTOTAL) + str1, 8);


            nCheckSumLen = checkSum.length();
            rand[0] = new Random(lHashLocKey);
            rand[1] = new Random(lHashTOD);
            rand[2] = new Random(lHashAmount);
            rand[3] = new Random(lHashTOTAL);

            // Consumes the same 128 draws as the encoder, so the per-character draws below line
            // up.
            for (int i =0; i< nCheckSumLen * 4; i++) {
                int nDigitAsc = checkSum.charAt(i % nCheckSumLen) - 48;

                int nUniqueDigit = (nCustomSalt + i + nDigitAsc) % 4;

                int nUniqueNumKey = Integer.parseInt(rand[nUniqueDigit].nextInt(90) + 10 + "");

                keyString += String.valueOf(nUniqueNumKey);

            }

            checkSum += keyString;



            int nValidateChecksumLen = checkSum.length();

            StringBuffer sbReqRefId = new StringBuffer();
            sbReqRefId.append("ISO");

            String searchable = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

            for (int j = 3; j < sessionId.length(); j++)
            {
                char number = sessionId.charAt(j);
                int len = searchable.indexOf(number);
                if (len != -1)
                {
                    int nUniqueDigit = j % 4;
                    // Subtracts what the encoder added: the position, the next draw from the same
                    // stream, and the same checksum digit.
                    len = len - j - rand[nUniqueDigit].nextInt(MenuStrings.codeLength) -
                            (checkSum.charAt((j-3) % nValidateChecksumLen) - 48);

                } else {
                    throw new IllegalArgumentException("Invalid string");
                }

                // Adding codeLength until the value is non-negative inverts the encoder's
                // reduction, and the result indexes the symbol set the encoder looked up.
                while(len < 0) {
                    len = len + MenuStrings.codeLength;
                }

                sbReqRefId.append(" &\'()*+,-./0123456789:ABCDEFGHIJKLMNOPQRSTUVWXYZ|~[];?_{}@\"\\=".charAt(len));
            }

            // The decoded text follows T and ISO; the ISO part is assumed, not decoded.
            strKey = "T" + sbReqRefId.toString();

        } catch (Exception e) {
            e.printStackTrace();
            // Each path prints the trace, and the first failure also sets errorReported, so later
            // numbered-message methods rethrow raw exceptions.
            if (errorReported)
                e.printStackTrace();
            else
            {
                errorReported = true;
                e.printStackTrace();
            }
        }
        return strKey;
    };


    /**
     * Formats the current local time as dd/MM/yyyy HH:mm:ss with zero padding, the layout
     * daysSinceDate reads back by position. On an exception it returns whatever was built so far.
     */
    public static String getTimestamp (){

        StringBuffer timestamp = new StringBuffer("");
        try {
            Calendar now = Calendar.getInstance();
            timestamp.append((new StringBuilder().append(now.get(Calendar.DAY_OF_MONTH) < 10 ? "0" : "").append(now.get(Calendar.DAY_OF_MONTH)).append("/").append(now.get(Calendar.MONTH) + 1 < 10 ? "0" : "").append(now.get(Calendar.MONTH) + 1).append("/").append(now.get(Calendar.YEAR)).toString()));
            timestamp.append(" "+(new StringBuilder().append(now.get(Calendar.HOUR_OF_DAY) + 1 <= 10 ? "0" : "").append(now.get(Calendar.HOUR_OF_DAY)).append(":").append(now.get(Calendar.MINUTE) < 10 ? "0" : "").append(now.get(Calendar.MINUTE)).append(":").append(now.get(Calendar.SECOND) < 10 ? "0" : "").append(now.get(Calendar.SECOND)).toString()));
        } catch (Exception exception) {
        }
        return timestamp.toString();
    }

    /**
     * True only when the text parses as a JSON object; a top-level JSON array is reported as
     * invalid.
     */
    public static boolean isValidJson(String str){
        boolean valid = true;
        try {
            new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
            valid = false;
        }
        return valid;
    }

    public static MessageDb paymentListener = null;

    /**
     * Builds merchantCode|sessionId|payerMobile|customerId and URL-encodes it as UTF-8, turning
     * the pipes into %7C. The result is kept in encodedRequest as well as returned. A null
     * payerMobile throws before anything is built, and the previous encodedRequest is returned.
     */
    public static String buildUrlParams(){
        try {
            // A ten-digit number gets the 91 prefix written back to payerMobile, so a repeat call
            // sees twelve digits and adds nothing.
            if (payerMobile.length() == 10)
            {
                payerMobile = "91" + payerMobile;
            }
            encodedRequest = merchantCode + '|' + sessionId + '|' + payerMobile + '|'
                    + customerId;
            encodedRequest = URLEncoder.encode(encodedRequest, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodedRequest;
    }

    /**
     * Joins the non-blank values of txnAmount, txnId, payerAddress, payeeAddress, appId,
     * mobileNumber and deviceId in that order, each except deviceId followed by a pipe. The result
     * is encrypted with CipherPair.encrypt and the given key. Blank values are dropped entirely,
     * so a field's position in the plaintext shifts when an earlier one is missing.
     */
    public static String encryptFields(String key) {
        String value = null;
        try {
            StringBuilder sb = new StringBuilder(100);
            // txnAmount, payerAddress and payeeAddress are filled by buildTransactionJson, so that
            // method has to run first.
            if (txnAmount != null && !txnAmount.trim().isEmpty()) {
                sb.append(txnAmount).append("|");
            }

            if (txnId != null && !txnId.trim().isEmpty()) {
                sb.append(txnId).append("|");
            }

            if (payerAddress != null && !payerAddress.trim().isEmpty()) {
                sb.append(payerAddress).append("|");
            }

            if (payeeAddress != null && !payeeAddress.trim().isEmpty()) {
                sb.append(payeeAddress).append("|");
            }

            if (appId != null && !appId.trim().isEmpty()) {
                sb.append(appId).append("|");
            }

            if (mobileNumber != null && !mobileNumber.trim().isEmpty()) {
                if(mobileNumber.length() == 10){
                    mobileNumber = "91" + mobileNumber;
                }
                sb.append(mobileNumber).append("|");
            }

            if (deviceId != null && !deviceId.trim().isEmpty()) {
                sb.append(deviceId);
            }
            value = CipherPair.encrypt(sb.toString(), key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value.toString();
    }

    /**
     * Source for getTransactionId, buildPayerBankJson, buildTransactionJson and
     * buildPayeeDetailsJson. It must be set before any of them runs, because a null payload throws
     * in each.
     */
    public static JSONObject requestPayload = null;

    /**
     * Reads strtransactionID from requestPayload. A value starting with GEN is replaced by the
     * text after its first tilde plus a fresh UUID, so GEN~AB becomes AB followed by 32 hex
     * digits; any other value is used as given. The result is stored in txnId for
     * buildTransactionJson and encryptFields, and a missing key leaves txnId empty.
     */
    public static String getTransactionId(){
        try {
            txnId = "";
            if(requestPayload.getString("strtransactionID").startsWith("GEN")){
                String[] tokens = requestPayload.getString("strtransactionID").split("~");
                txnId = prefixedUuid(tokens[1]);
            }else{
                txnId = requestPayload.getString("strtransactionID");
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
        return txnId;
    }

    /**
     * UUID text is 36 characters with four hyphens; removing them leaves 32 lowercase hex digits
     * after the prefix.
     */
    private static String prefixedUuid(String prefix){
        String uuid = "";
        try {
            uuid = UUID.randomUUID().toString();
            uuid = prefix + uuid.replaceAll("-", "");
        }catch(Exception e){
            e.printStackTrace();
        }
        return uuid;
    }

    /**
     * Copies payerBankName, adds a fixed white background colour, and copies resendOTPFeature only
     * when present. A missing payerBankName stops at the first put, and the method returns an
     * empty object.
     */
    public static String buildPayerBankJson(){
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("payerBankName", requestPayload.get("payerBankName"));
            json.put("backgroundColor", "#FFFFFF");
            if(requestPayload.has("resendOTPFeature")){
                json.put("resendOTPFeature", requestPayload.get("resendOTPFeature"));
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Reads the amount and both addresses from requestPayload into the shared private fields, then
     * emits only the non-blank values among txnId, txnAmount, deviceId, appId, mobileNumber,
     * payerAddr and payeeAddr. These reads sit outside the try, so a missing key throws
     * JSONException out of the method.
     */
    public static String buildTransactionJson() throws JSONException {

        String strFeatureCodes = "";
        if(requestPayload.getString("credAllowedString") != null) {
            strFeatureCodes = requestPayload.getString("credAllowedString");
        }
        txnAmount = requestPayload.getString("strtransactionAmount");
        payerAddress = requestPayload.getString("strpayerAddr");
        payeeAddress = requestPayload.getString("strpayeeAddr");

        JSONObject objTransaction = null;
        try {
            objTransaction = new JSONObject();
            if (txnId != null && !txnId.trim().isEmpty()) {
                objTransaction.put("txnId", txnId);
            }

            if (txnAmount != null && !txnAmount.trim().isEmpty()) {
                objTransaction.put("txnAmount", txnAmount);
            }

            if (deviceId != null && !deviceId.trim().isEmpty()) {
                objTransaction.put("deviceId", deviceId);
            }

            if (appId != null && !appId.trim().isEmpty()) {
                objTransaction.put("appId", appId);
            }

            if (mobileNumber != null && !mobileNumber.trim().isEmpty()) {
                if(mobileNumber.length() == 10){
                    mobileNumber = "91" + mobileNumber;
                }
                objTransaction.put("mobileNumber", mobileNumber);
            }

            if (payerAddress != null && !payerAddress.trim().isEmpty()) {
                objTransaction.put("payerAddr", payerAddress);
            }

            if (payeeAddress != null && !payeeAddress.trim().isEmpty()) {
                objTransaction.put("payeeAddr", payeeAddress);
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
        return objTransaction.toString();
    }

    /**
     * Scratch fields filled from the payload by buildPayeeDetailsJson; each call overwrites them.
     */
    private static String payeeName = "";
    private static String amountText = "";
    private static String txnNote = "";
    private static String refId = "";
    private static String refUrl= "";
    private static String accountRef = "";

    /**
     * Produces a JSON array of name and value objects, one per non-blank payee value, in a fixed
     * order: payeeName, txnAmount, note, refId, refUrl, account. All five payload keys read at the
     * top must exist, or JSONException leaves the method.
     */
    public static String buildPayeeDetailsJson() throws JSONException {
        payeeName = requestPayload.getString("strpayeeName");
        amountText = requestPayload.getString("strtxnAmount");
        txnNote = requestPayload.getString("strnote");
        refUrl = requestPayload.getString("strrefUrl");
        accountRef= requestPayload.getString("straccount");

        JSONObject objFval;
        JSONArray objFavalArray = new JSONArray();
        try {
            if (payeeName != null && !payeeName.trim().isEmpty()) {
                objFval = new JSONObject();
                objFval.put("name", "payeeName");
                objFval.put("value", payeeName);
                objFavalArray.put(objFval);
            }

            if (amountText != null && !amountText.trim().isEmpty()) {
                objFval = new JSONObject();
                objFval.put("name", "txnAmount");
                objFval.put("value", amountText);
                objFavalArray.put(objFval);
            }

            if (txnNote != null && !txnNote.trim().isEmpty()) {
                objFval = new JSONObject();
                objFval.put("name", "note");
                objFval.put("value", txnNote);
                objFavalArray.put(objFval);
            }

            if (refId != null && !refId.trim().isEmpty()) {
                objFval = new JSONObject();
                objFval.put("name", "refId");
                objFval.put("value", refId);
                objFavalArray.put(objFval);
            }

            if (refUrl != null && !refUrl.trim().isEmpty()) {
                objFval = new JSONObject();
                objFval.put("name", "refUrl");
                objFval.put("value", refUrl);
                objFavalArray.put(objFval);
            }

            if (accountRef != null && !accountRef.trim().isEmpty()) {
                objFval = new JSONObject();
                objFval.put("name", "account");
                objFval.put("value", accountRef);
                objFavalArray.put(objFval);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objFavalArray.toString();
    }

    public static boolean otpReceived = false;
    public static int attemptCount;

    /**
     * Cuts the model name to at most 20 characters.
     */
    public static String getDeviceModel(){
        String deviceModel = "";
        try {
            deviceModel = Build.MODEL;
            if (deviceModel.length() > 20) {
                deviceModel = deviceModel.substring(0, 20);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceModel;
    }

    public static String payeeVpa = "";
    public static boolean isLocked = false;

    /**
     * Builds a new map on each call, keyed by the uppercase state or territory name exactly as
     * written here. Lookups must match the spelling, the case and the ampersands.
     */
    public static HashMap getStateCodes() {
        HashMap<String, String> states = new HashMap();
        states.put("ANDHRA PRADESH","AP");
        states.put("ARUNACHAL PRADESH","AR");
        states.put("ASSAM","AS");
        states.put("BIHAR","BR");
        states.put("CHHATTISGARH","CG");
        states.put("DELHI","DL");
        states.put("GOA","GA");
        states.put("GUJARAT","GJ");
        states.put("HARYANA","HR");
        states.put("HIMACHAL PRADESH","HP");
        states.put("JAMMU & KASHMIR","JK");
        states.put("JHARKHAND","JS");
        states.put("KARNATAKA","KA");
        states.put("KERALA","KL");
        states.put("MADHYA PRADESH","MP");
        states.put("MAHARASHTRA","MH");
        states.put("MANIPUR","MN");
        states.put("MEGHALAYA","ML");
        states.put("MIZORAM","MZ");
        states.put("NAGALAND","NL");
        states.put("ORISSA","OR");
        states.put("PUNJAB","PB");
        states.put("RAJASTHAN","RJ");
        states.put("SIKKIM","SK");
        states.put("TAMIL NADU","TN");
        states.put("TRIPURA","TR");
        states.put("UTTARAKHAND","UK");
        states.put("UTTAR PRADESH","UP");
        states.put("WEST BENGAL","WB");
        states.put("ANDAMAN & NICOBAR","AN");
        states.put("CHANDIGARH","CH");
        states.put("DADRA AND NAGAR HAVELI","DN");
        states.put("DAMAN & DIU","DD");
        states.put("LAKSHADWEEP","LD");
        states.put("PONDICHERRY","PY");

        return states;
    }

    // rethrows any throwable without having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the compiler accepts checked
        // throwables without a throws clause. The cast is erased at runtime, and the original
        // throwable leaves unchanged.
        throw (T) thrown;
    }

    /**
     * Written by getTransactionId and read by buildTransactionJson and encryptFields; while blank,
     * it is left out of both payloads.
     */
    public static String txnId = "";
    private static String txnAmount = "";
    private static String payerAddress = "";
    private static String payeeAddress = "";
    /**
     * Middle segment of the generateTxnId result and second field of the buildUrlParams string.
     */
    public static String sessionId = "";
    /**
     * Holds the last hex key passed to encryptPayload.
     */
    public static String encryptionKey;
    /**
     * Holds the last URL-encoded string from buildUrlParams; it is returned again when a later
     * build fails.
     */
    public static String encodedRequest;

    public static boolean isProcessing = false;
    public static String redirectUrl = null;

    public static String signature = null;
    public static boolean isPinVerified = false;
    public static boolean isOtpVerified = false;

    /**
     * While blank, left out of both the encrypted field string and the transaction JSON.
     */
    public static String deviceId = "";
    public static String appId = "";
    public static boolean isRetrying = false;

    public static Uri callbackUri = null;
    public static String responseCode = null;
    public static boolean isAborted = false;
    public static boolean isConfirmed = true;
    public static String hashValue;
    public static String jsonPayload;
    public static String retHandleId = "";
    public static String merchantId;
    public static String merchantName = "";
    public static boolean isFinished = false;
    public static boolean isCanceled = false;
    public static boolean isAuthorized = false;
    public static boolean isDirty = false;
    public static String otpExpiry;
    public static String remarks;
    public static int detectionCount = 0;
    public static String notificationText = "";
    public static String orderId;
    public static int versionCode;
    public static String screenSize;
    public static boolean isSearching;
    public static boolean isMpinExpired;
    public static String encodedSessionId;
    public static boolean otpPending;
};
