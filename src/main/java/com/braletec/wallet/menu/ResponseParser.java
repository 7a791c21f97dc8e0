/*
 * Interprets server replies and publishes the outcome through static WalletUtils fields, chiefly
 * notificationText, while holding WalletUtils.syncLock. parseResponse takes JSON replies: it reads
 * output.response, branches on Errmsg and, for SUCCESS, on HandleID, and encodes the result as a
 * '|'-separated string that starts with S or E, or as update or skip. handleServerMessage takes
 * delimited text replies: it drops everything up to the first '|', splits the rest on '*', and
 * uses field 0 as a category and field 1 as a sub-type to choose which later fields to copy into
 * WalletUtils. userDetails reads the instance's fields array, so it is meaningful only after
 * handleServerMessage has split a message on the same instance.
 */
package com.braletec.wallet.menu;

import com.braletec.wallet.gui.CipherPair;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResponseParser {

    /**
     * Static and kept across calls. A QUERY_USER reply without both user_name and vaddr reuses the
     * previous values, or null printed as "null" if none were ever set.
     */
    private static String userName;
    private static String vpa = null;

    /**
     * Set by handleServerMessage and read by userDetails; it stays null until a message has been
     * split.
     */
    private String[] fields = null;

    /**
     * Copies fields 4 to 6 of the split response into WalletUtils when more than four fields are present;
     * one the response lacks is set to null.
     */
    private final void userDetails() {
        // With 5 fields, bankIfsc gets fields[4] and otpValue and otpExpiry become null. With 4 or
        // fewer fields, all three keep their previous values.
        if (fields.length > 4) {
            WalletUtils.bankIfsc = fields[4];
            WalletUtils.otpValue = fields.length > 5 ? fields[5] : null;
            WalletUtils.otpExpiry = fields.length > 6 ? fields[6] : null;
        }
    }

    /**
     * Returns true on every path, including caught exceptions, so callers learn the outcome only
     * from notificationText, and from isSandbox when the input is null or empty.
     */
    public static boolean parseResponse(final String response) {
        synchronized (WalletUtils.syncLock) {
            try {
                if (response != null && response.length() > 0) {
                    if (WalletUtils.isValidJson(response)) {
                        final JSONObject outputObj = new JSONObject(response);
                        // The casts and get calls throw if output or response is missing or not an
                        // object; the catch turns that into the "-4" error text.
                        final JSONObject mainObj = (JSONObject) outputObj.get("output");
                        final JSONObject resultObj = (JSONObject) mainObj.get("response");

                        if (resultObj.getString("Errmsg").equals("FAILURE")) {
                            WalletUtils.notificationText = "E" + "|" + "Unable to process";
                            return true;
                        } else if (resultObj.getString("Errmsg").equals("SUCCESS")) {
                            // A SUCCESS reply with a HandleID not listed here leaves
                            // notificationText unchanged but still returns true.
                            if (resultObj.getString("HandleID").equals("LIST_KEYS")) {
                                final JSONArray list = resultObj.getJSONArray("ListKeysLocal");
                                WalletUtils.notificationText =
                                    "S|" + resultObj.getString("respXml") + "|" + list.getJSONObject(0).get("keyvalue");
                                WalletUtils.bankName = list.getJSONObject(0).getString("keyvalue");
                            } else if (resultObj.getString("HandleID").equals("GET_TOKEN")) {
                                final JSONArray list = resultObj.getJSONArray("ListKeys");
                                WalletUtils.notificationText = "S|" + list.getJSONObject(0).getString("keyvalue");
                            } else if (resultObj.getString("HandleID").equals("APP_START")) {
                                WalletUtils.notificationText =
                                    "S|" + resultObj.getString("AppVersion") + "|" + resultObj.getString("UPIUserFlag");
                            } else if (resultObj.getString("HandleID").equals("QUERY_USER")) {
                                if (resultObj.has("user_name") && resultObj.has("vaddr")) {
                                    userName = resultObj.getString("user_name");
                                    vpa = resultObj.getString("vaddr");
                                }
                                // Produces "S|mobile|isRegistered|bank_vpa|user_name|vaddr"; any
                                // of the first three keys missing throws and ends in the "-4"
                                // text.
                                WalletUtils.notificationText =
                                    "S|" + resultObj.getString("mobile_number") + "|" + resultObj.getString("isRegistered")
                                        + "|" + resultObj.getString("bank_vpa") + "|" + userName + "|" + vpa;
                            } else if (resultObj.getString("HandleID").equals("SAFETY_START")) {
                                WalletUtils.notificationText =
                                    "S|" + resultObj.getString("nonce_value") + "|" + resultObj.getString("access_token");
                            } else if (resultObj.getString("HandleID").equals("NONCE_VALUE")) {
                                WalletUtils.notificationText =
                                    "S|" + resultObj.getString("nonce_value") + "|" + resultObj.getString("access_token");
                            } else if (resultObj.getString("HandleID").equals("BRT_QR_DECODE")) {
                                // The whole raw JSON is passed on here rather than a '|' string,
                                // and WalletUtils.userName is set to "S" as the success marker, as
                                // in the DEEPLINK branch.
                                WalletUtils.notificationText = response;
                                WalletUtils.userName = "S";
                            } else if (resultObj.getString("HandleID").equals("DEEPLINK")) {
                                WalletUtils.notificationText = resultObj.getString("valid_vpa");
                                WalletUtils.userName = "S";
                            }
                            return true;
                        } else if (resultObj.getString("Errmsg").equals("update")) {
                            // The update and skip results do not return inside their branches;
                            // they fall through to the return below.
                            WalletUtils.notificationText = "update";
                        } else if (resultObj.getString("Errmsg").equals("skip")) {
                            WalletUtils.notificationText =
                                "skip|" + resultObj.getString("nonce_value");
                        } else {
                            WalletUtils.notificationText = "E" + "|" + "Please Try again later-1";
                            return true;
                        }
                        return true;
                    } else {
                        WalletUtils.notificationText = "E" + "|" + "Please Try again later-2";
                        return true;
                    }
                } else {
                    // Only a null or empty response sets isSandbox; the other failure paths leave
                    // it unchanged.
                    WalletUtils.isSandbox = true;
                    WalletUtils.notificationText = "E" + "|" + "Please Try again later-3";
                    return true;
                }
            } catch (Exception e) {
                WalletUtils.notificationText = "E" + "|" + "Please Try again later-4";
                return true;
            }
        }
    }

    /**
     * Returns true when it completes and reports problems by throwing, never by returning false.
     */
    public final boolean handleServerMessage(final String message) throws Exception {
        synchronized (WalletUtils.syncLock) {
            try {
                // isSandbox is cleared first, so only the error branch below can leave it set. The
                // raw message is kept in userEmail before any parsing can fail.
                WalletUtils.isSandbox = false;
                WalletUtils.userEmail = message;

                // Strip everything up to (and including) the first '|'
                final String payload = message.substring(message.indexOf('|') + 1);
                // Split remaining payload on '*' to get response fields
                fields = WalletUtils.splitString(payload, '*');

                // Fewer than two fields throws here, and the outer catch reports it as 24701.
                final String subType = fields[1].trim();
                // The sub-type lands in redirectUrl, which RequestBuilder's header sends as
                // OPCODE.
                WalletUtils.redirectUrl = subType;
                final String category = fields[0].trim();
                // The category lands in WalletUtils.userName, the same field parseResponse sets to
                // "S" on some successes.
                WalletUtils.userName = category;

                // Category "28" skips all handling and only the "74" check below applies. Every
                // category other than "28" and "S", including "74", goes through the error branch.
                if (!WalletUtils.safeEquals(category, "28")) {
                    if (WalletUtils.safeEquals(category, "S")) {
                        // Branch on sub-type field (fields[1])
                        if (WalletUtils.safeEquals(subType, "08")) {
                            try {
                                WalletUtils.notificationText = fields[2];
                                WalletUtils.isCancelled = true;
                            } catch (Exception e) {
                                new StringBuilder("Exception: ").append(e.toString());
                                CipherPair.init();
                                // The inner catch sets errorReported before throwing its specific
                                // code, so the outer catch sees the flag and rethrows that code
                                // instead of replacing it with 24701. The same pattern applies to
                                // every branch.
                                if (WalletUtils.errorReported) {
                                    throw e;
                                } else {
                                    WalletUtils.errorReported = true;
                                    throw new Exception(
                                        "24708:Unable to process response.Please restart the application and try again.");
                                }
                            }
                        } else if (WalletUtils.safeEquals(subType, "29")) {
                            try {
                                WalletUtils.notificationText = fields[2];
                                WalletUtils.sessionId = fields[3];
                                if (WalletUtils.safeEquals(WalletUtils.notificationText, "SHA1 REQUIRED")) {
                                    WalletUtils.isPaused = true;
                                }
                                // Exactly five fields set isRefreshing; four or six clear it.
                                // Fewer than four throw, because fields[3] is read first.
                                if (fields.length == 5) {
                                    WalletUtils.isRefreshing = true;
                                } else {
                                    WalletUtils.isRefreshing = false;
                                }
                                WalletUtils.isCancelled = true;
                            } catch (Exception e) {
                                if (WalletUtils.errorReported) {
                                    throw e;
                                } else {
                                    WalletUtils.errorReported = true;
                                    throw new Exception(
                                        "24725:Unable to process error response.Please restart the application and try again.");
                                }
                            }
                        } else if (WalletUtils.safeEquals(subType, "99")) {
                            try {
                                WalletUtils.notificationText = fields[2];
                                WalletUtils.isCancelled = true;
                            } catch (Exception e) {
                                if (WalletUtils.errorReported) {
                                    throw e;
                                } else {
                                    WalletUtils.errorReported = true;
                                    throw new Exception(
                                        "24725:Unable to process error response.Please restart the application and try again.");
                                }
                            }
                        } else if (WalletUtils.safeEquals(subType, "77")) {
                            try {
                                // Needs at least four fields; a shorter reply throws and is
                                // reported as 24728.
                                WalletUtils.fcmToken = fields[2];
                                WalletUtils.hashValue = fields[3];
                                WalletUtils.isCancelled = true;
                            } catch (Exception e) {
                                if (WalletUtils.errorReported) {
                                    throw e;
                                } else {
                                    WalletUtils.errorReported = true;
                                    throw new Exception(
                                        "24728:Unable to process error response.Please restart the application and try again.");
                                }
                            }
                        } else if (WalletUtils.safeEquals(subType, "76")) {
                            try {
                                // Only this sub-type trims its value before storing it.
                                WalletUtils.pinHash = fields[2].trim();
                                WalletUtils.isCancelled = true;
                            } catch (Exception e) {
                                if (WalletUtils.errorReported) {
                                    throw e;
                                } else {
                                    WalletUtils.errorReported = true;
                                    throw new Exception(
                                        "24708:Unable to process response.Please restart the application and try again.");
                                }
                            }
                        } else if (WalletUtils.safeEquals(subType, "78")) {
                            try {
                                WalletUtils.notificationText = fields[2];
                                WalletUtils.hostUrl = fields[3];
                                WalletUtils.isCancelled = true;
                            } catch (Exception e) {
                                if (WalletUtils.errorReported) {
                                    throw e;
                                } else {
                                    WalletUtils.errorReported = true;
                                    throw new Exception(
                                        "24725:Unable to process error response.Please restart the application and try again.");
                                }
                            }
                        }
                    } else {
                        try {
                            // loginId is reset to "0" and isSandbox is set again after being
                            // cleared above. At least four fields are required, since fields[3] is
                            // the notification text.
                            WalletUtils.loginId = "0";
                            WalletUtils.isSandbox = true;
                            WalletUtils.notificationText = fields[3];

                            // Map notification text to internal flags
                            if (WalletUtils.notificationText.equalsIgnoreCase("YOUR MPIN IS EXPIRED")) {
                                WalletUtils.isMpinExpired = true;
                                userDetails();
                            } else if (WalletUtils.notificationText.equalsIgnoreCase("USER HAS LOGGED IN FOR THE FIRST TIME. PLEASE UPDATE YOUR MPIN")) {
                                WalletUtils.isVerified = true;
                                userDetails();
                            } else if (WalletUtils.notificationText.equalsIgnoreCase("User has logged in for the first time. Please update your Transaction Password")) {
                                WalletUtils.isOtpRequired = true;
                                userDetails();
                            } else if (WalletUtils.notificationText.equalsIgnoreCase("Your Transaction Password is Expired")) {
                                WalletUtils.isLoggedIn = true;
                                userDetails();
                            } else if (WalletUtils.notificationText.equalsIgnoreCase("Your Logon Password is Expired")) {
                                WalletUtils.isMpinSet = true;
                                userDetails();
                            } else if (WalletUtils.notificationText.equalsIgnoreCase("User has logged in for the first time. Please update your Logon Password")) {
                                WalletUtils.isBalanceShown = true;
                                userDetails();
                            } else if (WalletUtils.notificationText.equalsIgnoreCase("Please update to latest app and try to login")) {
                                // The app-update notice is the only matched text that does not
                                // call userDetails, so bankIfsc and the OTP fields keep their
                                // earlier values.
                                WalletUtils.isTimeout = true;
                            }
                            WalletUtils.isCancelled = true;
                        } catch (Exception e) {
                            if (WalletUtils.errorReported) {
                                throw e;
                            } else {
                                WalletUtils.errorReported = true;
                                throw new Exception(
                                    "24721:Unable to process error response.Please restart the application and try again.");
                            }
                        }
                    }
                }

                // Because category "74" first passes through the error branch, isSuccess is set
                // only when that reply has at least four fields.
                if (WalletUtils.safeEquals(category, "74")) {
                    WalletUtils.isSuccess = true;
                }
                return true;
            } catch (Exception e) {
                // The stack trace is printed before the errorReported check, so it appears even
                // when the original exception is rethrown unchanged.
                e.printStackTrace();
                if (WalletUtils.errorReported) {
                    throw e;
                }
                WalletUtils.errorReported = true;
                throw new Exception(
                    "24701:Unable to process response.Please restart the application and try again.");
            }
        }
    }
}
