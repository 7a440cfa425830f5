/*
 * Drives the backend directly through call and callMultipart from AppTest, setting up users and
 * their relations as their own clients would. Each helper either checks the answer's key itself or
 * goes through result, which returns the "result" object and fails the test with the whole answer
 * on any other key. befriend and addChild chain several calls, reading ids out of one answer to
 * send in the next. Both need the server's message list and child list to already reflect the
 * earlier call.
 */
package com.telvivo.anxincircle.android.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Random;

/**
 * AppTest with the server's side of other users: fresh phone numbers (the backend lives as long as
 * the JVM), user ids, friendships and devices made as those users' own clients would.
 */
public abstract class UsersAppTest extends AppTest {

    /**
     * One shared unseeded generator for all tests in the JVM, so numbers differ from run to run.
     */
    private static final Random random = new Random();

    /** A phone number no earlier test has registered. */
    protected static String newPhone() {
        // "137" plus eight zero-padded digits gives an 11-digit number; for example, nextInt
        // returning 42 gives "13700000042".
        return String.format("137%08d", random.nextInt(100000000));
    }

    /** A device id (12 hex digits) no stand-in device and no earlier test uses. */
    protected static String newDeviceId() {
        // Keeps the low 44 bits (eleven hex digits) and prefixes "b", so the id is always twelve
        // characters; for example, a masked value of 0x1f gives "b0000000001f".
        return String.format("b%011x", random.nextLong() & 0xfffffffffffL);
    }

    protected static String newUser() throws IOException {
        // The returned string is what the other helpers pass on as the user's token.
        return registerUser(newPhone());
    }

    protected static int userId(String token) throws IOException {
        return result("user_getUserInfo", "token", token).get("id").getAsInt();
    }

    protected static JsonObject result(String api, String... fields) throws IOException {
        JsonObject answer = call(api, fields);
        // Keys 1 and 3 both count as success; any other key fails with the api name and the full
        // answer.
        if (answer.get("key").getAsInt() != 1 && answer.get("key").getAsInt() != 3) {
            throw new AssertionError(api + ": " + answer);
        }
        return answer.getAsJsonObject("result");
    }

    /** The user's messages, newest first. */
    protected static JsonArray messages(String token) throws IOException {
        return result("user_findMsgList", "token", token, "pageNum", "1", "pageSize", "50").getAsJsonArray("list");
    }

    /** from asks to; to agrees, as their own clients would. */
    protected static void befriend(String from, String to) throws IOException {
        result("user_applyFriend", "token", from, "otherUserId", "" + userId(to));
        // The application just sent is taken to be the newest message, index 0 of the newest-first
        // list; its details give the userApplyId the reply needs.
        int msgId = messages(to).get(0).getAsJsonObject().get("msgId").getAsInt();
        int applyId = result("user_getMsgInfo", "token", to, "msgId", "" + msgId).get("userApplyId").getAsInt();
        result("user_replyFriendApply", "token", to, "userApplyId", "" + applyId, "staute", "2");
    }

    /** Completes the profile with a master of this id (12 hex digits). */
    protected static void perfect(String token, String name, String masterId) throws IOException {
        JsonObject answer = callMultipart("user_perfectData", "token", token, "type", "2", "realname", name,
                "tel", newPhone(), "identityId", "1", "sex", "1", "birthday", "1990-01-01", "address", "北京",
                "communication", masterId, "identifier", masterId, "hVersion", "1", "fVersion", "3",
                "nickname", name + "的主机", "vibrationMode", "1");
        // Unlike result, only key 1 is accepted for this multipart call.
        if (answer.get("key").getAsInt() != 1) {
            throw new AssertionError(answer.toString());
        }
    }

    /** Binds a child device of this id to the user's master; returns its equId. */
    protected static int addChild(String token, String childId, String nickname) throws IOException {
        JsonObject answer = callMultipart("user_insertChildEqu", "token", token, "communication", childId,
                "identifier", childId, "hVersion", "1", "fVersion", "3", "safeDistance", "10",
                "nickname", nickname, "vibrationMode", "1");
        if (answer.get("key").getAsInt() != 1) {
            throw new AssertionError(answer.toString());
        }
        // The insert answer carries no id, so the child list is read back and searched for the
        // identifier just sent.
        JsonArray list = result("user_findChildEquList", "token", token, "pageNum", "1", "pageSize", "50")
                .getAsJsonArray("list");
        for (int i = 0; i < list.size(); i++) {
            JsonObject child = list.get(i).getAsJsonObject();
            // Compared ignoring case, so a listed identifier in either hex case still matches
            // childId.
            if (child.get("identifier").getAsString().equalsIgnoreCase(childId)) {
                return child.get("equId").getAsInt();
            }
        }
        // Reached when none of the first 50 listed children has this identifier.
        throw new AssertionError("child not listed");
    }
}
