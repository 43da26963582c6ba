/*
 * Builds the ordered key/value maps that HttpClient.send turns into a query string or a form body.
 * Every factory starts from create(), which seeds session_key when a user is signed in, then
 * chains the private with(), which converts each value to a string. Many factories only forward to
 * others, so a group of names yields one identical key set. Because this is a LinkedHashMap,
 * parameters go out in the order they were added.
 */
package com.eldevel.yuntoosearch.utils.http.api.params;

import com.eldevel.yuntoosearch.utils.UserManager;

import java.util.LinkedHashMap;
import java.util.Map;

/** Request parameters; every set carries the signed-in user's session_key. */
public class RequestParams extends LinkedHashMap<String, String> {

    /**
     * Private, so only the factories create instances. session_key is read at creation time, and
     * when no user is signed in the map starts empty.
     */
    private RequestParams() {
        if (UserManager.isLogin()) {
            put("session_key", UserManager.getUser().SESSION_KEY);
        }
    }

    /**
     * String.valueOf turns int 2 into "2" and a null value into the text "null". That text is not
     * null, so send does not drop it. Returns this so calls chain.
     */
    private RequestParams with(String key, Object value) {
        put(key, String.valueOf(value));
        return this;
    }

    public static RequestParams create() {
        return new RequestParams();
    }

    /**
     * Despite the name, empty() and createDefault() still carry session_key when a user is signed
     * in.
     */
    public static RequestParams empty() {
        return create();
    }

    public static RequestParams createDefault() {
        return create();
    }

    // Paging: one job under several names.
    public static RequestParams create(String offset, String limit) {
        return create().with("offset", offset).with("limit", limit);
    }

    public static RequestParams page(String offset, String limit) {
        return create(offset, limit);
    }

    public static RequestParams paging(String offset, String limit) {
        return create(offset, limit);
    }

    public static RequestParams of(String offset, String limit) {
        return create(offset, limit);
    }

    public static RequestParams ofPage(String offset, String limit) {
        return create(offset, limit);
    }

    public static RequestParams forPage(String offset, String limit) {
        return create(offset, limit);
    }

    public static RequestParams createPage(String offset, String limit) {
        return create(offset, limit);
    }

    public static RequestParams pageParams(String offset, String limit) {
        return create(offset, limit);
    }

    public static RequestParams build(String offset, String limit) {
        return create(offset, limit);
    }

    public static RequestParams withSessionKey(String sessionKey) {
        // Replaces any seeded session_key with the given one. Re-putting an existing key keeps its
        // original first position.
        return create().with("session_key", sessionKey);
    }

    public static RequestParams storyParams(String storyId, String clientType) {
        return create().with("story_id", storyId).with("client_type", clientType);
    }

    // Third-party sign-in or binding: the platform's auth map as it is.
    public static RequestParams fromMap(Map<String, String> map) {
        // Entries in map override a seeded session_key with the same key. Null values are kept
        // here and skipped later by send, and a null map throws NullPointerException.
        RequestParams params = create();
        params.putAll(map);
        return params;
    }

    public static RequestParams build(Map<String, String> map) {
        return fromMap(map);
    }

    public static RequestParams otherLogin(Map<String, String> map) {
        return fromMap(map);
    }

    public static RequestParams phoneCheck(String phone) {
        return create().with("phone", phone);
    }

    public static RequestParams emailCheck(String email) {
        return create().with("email", email);
    }

    /**
     * Overloads build(String, String) and build(Map); this one-string form gives the email key
     * only.
     */
    public static RequestParams build(String email) {
        return emailCheck(email);
    }

    public static RequestParams buildUpdateEmail(String email) {
        return emailCheck(email);
    }

    public static RequestParams emailParams(String email) {
        return emailCheck(email);
    }

    public static RequestParams updateEmail(String email, String password) {
        // Keys email then password; emailSigninParams and resetEmailPasswordParams give this same
        // map.
        return emailCheck(email).with("password", password);
    }

    public static RequestParams nickname(String nickname) {
        return create().with("nickname", nickname);
    }

    public static RequestParams buildNickname(String nickname) {
        return nickname(nickname);
    }

    public static RequestParams nicknameParams(String nickname) {
        return nickname(nickname);
    }

    public static RequestParams profileParams(String nickname, String intro) {
        return nickname(nickname).with("intro", intro);
    }

    public static RequestParams buildPasswordParams(String oldPassword, String newPassword, String confirmPassword) {
        return create().with("old_password", oldPassword).with("new_password", newPassword)
                .with("confirm_password", confirmPassword);
    }

    public static RequestParams buildReportParams(String reason) {
        return create().with("reason", reason);
    }

    public static RequestParams phoneSigninParams(String phone, String password) {
        return phoneCheck(phone).with("password", password);
    }

    public static RequestParams emailSigninParams(String email, String password) {
        return updateEmail(email, password);
    }

    public static RequestParams resetPhonePasswordParams(String phone, String password) {
        return phoneSigninParams(phone, password);
    }

    public static RequestParams resetEmailPasswordParams(String email, String password) {
        return updateEmail(email, password);
    }

    public static RequestParams emailCodeParams(String email, String code) {
        return emailCheck(email).with("code", code);
    }

    public static RequestParams phoneCodeParams(String phone, String code, int type) {
        // type is stringified, so type 1 is sent as "1".
        return phoneCheck(phone).with("code", code).with("type", type);
    }

    public static RequestParams phoneLogin(String phone, String code, int type) {
        return phoneCodeParams(phone, code, type);
    }

    public static RequestParams phoneRegist(String phone, String code, String password, String nickname, int type) {
        // Order after any session_key: phone, code, type, password, nickname.
        return phoneCodeParams(phone, code, type).with("password", password).with("nickname", nickname);
    }

    public static RequestParams bindPhone(String phone, String code, String password, int type) {
        return phoneCodeParams(phone, code, type).with("password", password);
    }
}
