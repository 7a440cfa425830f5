package com.telvivo.anxincircle.android.stubs.backend;

// State and calls of the backend stand-in (see BackendServer): users, devices, links, friends,
// entrusting, messages and step/distance days, all in memory; every call runs under one lock.

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

class BackendState {

    /** A refused call: key 0 with a message, or key 7 for a missing or unknown token. */
    static class Refusal extends RuntimeException {
        final int key;

        Refusal(int key, String message) {
            super(message);
            this.key = key;
        }
    }

    /** A successful answer whose data is empty (key 3). */
    static class Empty {
        final Object result;

        Empty(Object result) {
            this.result = result;
        }
    }

    static class Img {
        final byte[] bytes;
        final String type;

        Img(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    static class User {
        int id, sex, type, isPush = 1;
        String phone, password, realname = "", tel = "", headimg = "", birthday = "", address = "",
                kindergarten = "", identityId = "", devType, devId, devToken;
        boolean perfected;
    }

    static class Equ {
        int id, kind, hVersion, fVersion, vibrationMode, parentId;
        String communication, identifier, nickname = "", equHead = "", tel = "";
        boolean active = true;
    }

    /** A user's hold on a device: the owner's, or one entrusted to a friend. */
    static class Link {
        int id, userId, equId, safeDistance, isRealTime = 2, authorizeType;
        boolean owner;
        String startTime = "", endTime = "", time;
    }

    static class Apply {
        int id, from, to, equId, authorizeType, status = 1;
        boolean entrust;
        String startTime = "", endTime = "";
    }

    static class Msg {
        int id, to, type, isRead, isEffective = 1, otherUserId, userApplyId, equId, authorizeType;
        String title, content, createTime, otherUserHead, otherUserName, nickname = "", communication = "",
                identifier = "", startTime = "", endTime = "";
    }

    static class Day {
        int[] steps = new int[24];
        float[] distances = new float[24];
        int allStepNum, maxDistance, overTimes;
        boolean hasStep, hasDistance;
    }

    private final Random random = new Random();
    private int seq;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<Integer, Img> images = new HashMap<>();
    private final Map<Integer, Equ> equs = new LinkedHashMap<>();
    private final Map<Integer, Link> links = new LinkedHashMap<>();
    private final Map<Integer, Apply> applies = new HashMap<>();
    private final Set<String> friends = new HashSet<>();
    private final Map<Integer, Msg> msgs = new LinkedHashMap<>();
    private final Map<String, Day> days = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();

    synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    synchronized String devToken(String phone) {
        User u = byPhone(phone);
        return u == null ? null : u.devToken;
    }

    synchronized Img image(int id) {
        return images.get(id);
    }

    /** Does call name with the given text parameters and file parts; returns its result. */
    synchronized Object call(String name, Map<String, String> p, Map<String, Img> files) {
        if (name.equals("user_logout")) {
            if (p.get("token") != null) tokens.remove(p.get("token"));
            return m();
        }
        User u = name.startsWith("user_") ? me(p) : null;
        switch (name) {
            case "app_sendMobile": {
                String phone = need(p, "phone");
                int type = num(p, "type");
                User known = byPhone(phone);
                if (type == 1 && known != null) throw fail("该手机号已注册");
                if (type == 2 && known == null) throw fail("该手机号未注册");
                if (type == 3) {
                    me(p);
                    if (known != null) throw fail("该手机号已被使用");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone + "#" + type, code);
                lastCodes.put(phone, code);
                System.out.println("code for " + phone + " (type " + type + "): " + code);
                return m();
            }
            case "app_register": {
                String phone = need(p, "phone");
                if (byPhone(phone) != null) throw fail("该手机号已注册");
                checkCode(phone, 1, p);
                User n = new User();
                n.id = ++seq;
                n.phone = phone;
                n.password = need(p, "password");
                users.put(n.id, n);
                return m("token", token(n), "hasPerfect", 0);
            }
            case "app_login": {
                User n = byPhone(need(p, "phone"));
                if (n == null || !n.password.equals(need(p, "password"))) throw fail("手机号或密码错误");
                return m("token", token(n), "hasPerfect", hasPerfect(n) == 1 ? 1 : 0);
            }
            case "app_findPassword": {
                String phone = need(p, "phone");
                User n = byPhone(phone);
                if (n == null) throw fail("该手机号未注册");
                checkCode(phone, 2, p);
                n.password = need(p, "password");
                return m();
            }
            case "user_modifyPhone": {
                String phone = need(p, "phone");
                if (byPhone(phone) != null) throw fail("该手机号已被使用");
                if (!u.password.equals(need(p, "password"))) throw fail("密码错误");
                checkCode(phone, 3, p);
                u.phone = phone;
                return m();
            }
            case "user_hasPerfect":
                return m("hasPerfect", hasPerfect(u));
            case "user_getInfo":
                return m("headimg", u.headimg, "realname", u.realname, "is_push", u.isPush,
                        "is_full", hasPerfect(u) == 1 ? 0 : 1, "type", u.type);
            case "user_editData":
                u.isPush = num(p, "is_push", u.isPush);
                return m();
            case "user_getUserInfo":
                return m("id", String.valueOf(u.id), "headimg", u.headimg, "realname", u.realname, "sex", u.sex,
                        "birthday", u.birthday, "tel", u.tel, "address", u.address, "kindergarten", u.kindergarten);
            case "user_editUserInfo":
                u.realname = opt(p, "realname", u.realname);
                u.tel = opt(p, "tel", u.tel);
                u.kindergarten = opt(p, "kindergarten", u.kindergarten);
                u.headimg = saveImage(files.get("headimg"), u.headimg);
                return m();
            case "user_perfectData":
                return perfectData(u, p, files);
            case "app_findIdentityList": {
                // The parent's relation to the child; id 1 is the default the app sends.
                List<Object> list = new ArrayList<>();
                String[] names = {"爸爸", "妈妈", "爷爷", "奶奶", "外公", "外婆"};
                for (int i = 0; i < names.length; i++) list.add(m("id", i + 1, "name", names[i]));
                return list;
            }
            case "get_version":
                return m("version", Integer.getInteger("anxincircle.backend.version", 22),
                        "forceVersion", Integer.getInteger("anxincircle.backend.forceVersion", 0),
                        "updateInfo", System.getProperty("anxincircle.backend.updateInfo", ""),
                        "url", System.getProperty("anxincircle.backend.url", ""));
            case "user_upUmeng":
                u.devType = p.get("dev_type");
                u.devId = p.get("dev_id");
                u.devToken = p.get("dev_token");
                return m();
            case "user_feedback":
                feedback.add(u.phone + ": " + need(p, "content"));
                System.out.println("feedback from " + u.phone + ": " + p.get("content"));
                return m();

            case "user_findOwerEquList": {
                List<Link> visible = visible(u);
                List<Object> list = new ArrayList<>();
                if (p.get("slaveCommIds") == null) {
                    for (Link l : visible) list.add(owerEqu(l));
                } else {
                    for (String comm : p.get("slaveCommIds").split(",")) {
                        for (Link l : visible) {
                            if (equs.get(l.equId).communication.equalsIgnoreCase(comm)) list.add(owerEqu(l));
                        }
                    }
                }
                return m("list", page(list, p));
            }
            case "user_getOwerEquInfo": {
                Link l = myLink(u, p);
                Equ e = equs.get(l.equId);
                return m("vibrationMode", e.vibrationMode, "safeDistance", String.valueOf(l.safeDistance),
                        "nickname", e.nickname, "equHead", e.equHead, "time", l.time);
            }
            case "user_editOwerEqu": {
                Link l = myLink(u, p);
                Equ e = equs.get(l.equId);
                int safeDistance = range(num(p, "safeDistance", l.safeDistance), 300);
                e.vibrationMode = range(num(p, "vibrationMode", e.vibrationMode), 7);
                l.safeDistance = safeDistance;
                l.isRealTime = num(p, "isRealTime", l.isRealTime);
                e.tel = opt(p, "criticalTel", opt(p, "tel", e.tel));
                e.nickname = opt(p, "nickname", e.nickname);
                e.equHead = saveImage(files.get("equHead"), e.equHead);
                return m();
            }
            case "user_insertChildEqu": {
                Link master = masterLink(u);
                if (master == null) throw fail("请先绑定主机");
                String comm = need(p, "communication").toLowerCase();
                if (active(comm) != null) throw fail("该设备已被绑定");
                int safeDistance = range(num(p, "safeDistance", 0), 300);
                Equ e = newEqu(2, comm, p, files);
                e.parentId = master.equId;
                e.tel = opt(p, "criticalTel", "");
                newLink(u, e, true).safeDistance = safeDistance;
                return m();
            }
            case "user_verifyChildEqu":
                return m("isBind", active(need(p, "communication").toLowerCase()) != null);
            case "user_clearOwerEqu": {
                Link l = myLink(u, p);
                Equ e = equs.get(l.equId);
                if (!l.owner) {
                    links.remove(l.id);
                    return m();
                }
                if (e.kind == 1) {
                    for (Equ c : equs.values()) {
                        if (c.active && c.parentId == e.id) throw fail("请先解绑主机下的子机");
                    }
                }
                e.active = false;
                for (Link k : new ArrayList<>(links.values())) {
                    if (k.equId == e.id) links.remove(k.id);
                }
                return m();
            }
            case "user_findChildEquList": {
                List<Object> own = new ArrayList<>();
                List<Object> entrusted = new ArrayList<>();
                for (Link l : visible(u)) {
                    Equ e = equs.get(l.equId);
                    if (e.kind != 2) continue;
                    (l.owner ? own : entrusted).add(m("type", l.owner ? 1 : 2,
                            "communication", Long.parseLong(e.communication, 16), "identifier", e.identifier,
                            "equId", e.id, "tel", e.tel, "nickname", e.nickname, "headimg", e.equHead,
                            "authorizeType", l.authorizeType));
                }
                own.addAll(entrusted);
                return m("list", page(own, p));
            }
            case "user_findMotherEquList": {
                int equId = num(p, "equId");
                if (ownerLink(u, equId) == null) throw fail("您不是该设备的主人");
                Equ e = equs.get(equId);
                List<Object> list = new ArrayList<>();
                for (Link l : links.values()) {
                    if (l.equId != equId || l.owner || expired(l)) continue;
                    User h = users.get(l.userId);
                    list.add(m("headimg", h.headimg, "tel", h.tel, "realname", name(h), "authorizeType", l.authorizeType,
                            "userEquId", l.id, "communication", e.communication, "identifier", e.identifier));
                }
                return m("list", page(list, p));
            }

            case "user_searchUser": {
                String search = need(p, "search");
                List<Object> list = new ArrayList<>();
                for (User o : users.values()) {
                    if (o != u && (o.phone.contains(search) || o.tel.contains(search) || o.realname.contains(search))) {
                        list.add(friendBean(u, o));
                    }
                }
                return page(list, p);
            }
            case "user_findFriendList": {
                List<Object> list = new ArrayList<>();
                for (User o : users.values()) {
                    if (friends.contains(pair(u.id, o.id))) list.add(friendBean(u, o));
                }
                return m("list", page(list, p));
            }
            case "user_applyFriend": {
                User o = users.get(num(p, "otherUserId"));
                if (o == null || o == u) throw fail("用户不存在");
                if (friends.contains(pair(u.id, o.id))) throw fail("你们已经是好友");
                Apply a = new Apply();
                a.id = ++seq;
                a.from = u.id;
                a.to = o.id;
                applies.put(a.id, a);
                msg(o.id, 1, u, a, "申请添加你为好友");
                return m();
            }
            case "user_replyFriendApply": {
                Apply a = pending(u, p, false);
                int staute = num(p, "staute");
                if (staute < 2 || staute > 4) throw fail("参数错误");
                a.status = staute;
                if (staute == 2) friends.add(pair(a.from, a.to));
                spend(a);
                msg(a.from, staute, u, a, staute == 2 ? "同意了你的好友申请" : staute == 3 ? "拒绝了你的好友申请" : "忽略了你的好友申请");
                return m();
            }
            case "user_applyEntrust": {
                User o = users.get(num(p, "otherUserId"));
                if (o == null || o == u) throw fail("用户不存在");
                int equId = num(p, "equId");
                if (ownerLink(u, equId) == null || equs.get(equId).kind != 2) throw fail("只能委托您自己的子机");
                if (!friends.contains(pair(u.id, o.id))) throw fail("对方还不是您的好友");
                for (Link l : links.values()) {
                    if (l.equId == equId && l.userId == o.id && !expired(l)) throw fail("对方已在监护该子机");
                }
                Apply a = new Apply();
                a.id = ++seq;
                a.entrust = true;
                a.from = u.id;
                a.to = o.id;
                a.equId = equId;
                a.authorizeType = num(p, "authorizeType");
                a.startTime = opt(p, "startTime", "");
                a.endTime = opt(p, "endTime", "");
                applies.put(a.id, a);
                msg(o.id, 5, u, a, "将子机" + equs.get(equId).nickname + (a.authorizeType == 1 ? "限时" : "永久") + "委托给您");
                return m();
            }
            case "user_replyEntrustApply": {
                Apply a = pending(u, p, true);
                int staute = num(p, "staute");
                if (staute != 2 && staute != 3) throw fail("参数错误");
                Equ e = equs.get(a.equId);
                if (staute == 2) {
                    int safeDistance = range(num(p, "safeDistance", 0), 300);
                    if (!e.active) throw fail("该子机已解绑");
                    Link l = newLink(u, e, false);
                    l.authorizeType = a.authorizeType;
                    l.startTime = a.startTime;
                    l.endTime = a.endTime;
                    l.safeDistance = safeDistance;
                }
                a.status = staute;
                spend(a);
                msg(a.from, staute == 2 ? 6 : 7, u, a, (staute == 2 ? "接受了您委托的子机" : "拒绝了您委托的子机") + e.nickname);
                return m();
            }
            case "user_clearEntrust": {
                Link l = links.get(num(p, "userEquId"));
                if (l == null || l.owner || (l.userId != u.id && ownerLink(u, l.equId) == null)) throw fail("委托不存在");
                links.remove(l.id);
                return m();
            }
            case "user_findMsgList": {
                List<Object> list = new ArrayList<>();
                for (Msg g : msgs.values()) {
                    if (g.to == u.id) list.add(m("msgId", g.id, "type", g.type, "title", g.title, "content", g.content,
                            "createTime", g.createTime, "isRead", g.isRead, "isEffective", g.isEffective));
                }
                Collections.reverse(list);
                return m("list", page(list, p));
            }
            case "user_getMsgInfo": {
                Msg g = myMsg(u, p);
                return m("type", g.type, "isEffective", g.isEffective, "otherUserId", g.otherUserId,
                        "otherUserHead", g.otherUserHead, "otherUserName", g.otherUserName, "userApplyId", g.userApplyId,
                        "equId", g.equId, "nickname", g.nickname, "authorizeType", g.authorizeType,
                        "communication", g.communication.isEmpty() ? 0L : Long.parseLong(g.communication, 16),
                        "identifier", g.identifier, "startTime", g.startTime, "endTime", g.endTime);
            }
            case "user_editMsg":
                myMsg(u, p).isRead = 1;
                return m();
            case "user_delMsg":
                msgs.remove(myMsg(u, p).id);
                return m();
            case "user_checkMsg": {
                int statue = 0;
                for (Msg g : msgs.values()) {
                    if (g.to == u.id && g.isRead == 0) statue = 1;
                }
                return m("statue", statue);
            }

            case "user_getIsHaveData": {
                List<String> comms = comms(u, p);
                String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                List<Object> list = new ArrayList<>();
                for (String date : opt(p, "allTime", "").split(",")) {
                    if (date.isEmpty()) continue;
                    boolean step = false, distance = false;
                    int stepNum = 0, overTimes = 0, maxDistance = 0, overMax = 0;
                    for (String comm : comms) {
                        Day d = days.get(comm + "|" + date);
                        if (d == null) continue;
                        step |= d.hasStep;
                        distance |= d.hasDistance;
                        stepNum += d.allStepNum;
                        overTimes += d.overTimes;
                        overMax = Math.max(overMax, d.maxDistance);
                        for (float f : d.distances) maxDistance = Math.max(maxDistance, Math.round(f));
                    }
                    boolean past = date.compareTo(today) < 0;
                    list.add(m("time", date + " 00:00:00", "communication", opt(p, "communication", ""),
                            "isHaveStep", step ? 1 : 0, "isStepAll", step && past ? 1 : 0, "stepNum", stepNum,
                            "isHaveDistance", distance ? 1 : 0, "isDistanceAll", distance && past ? 1 : 0,
                            "maxDistance", maxDistance, "overTimes", overTimes, "overMaxDistance", overMax));
                }
                return m("isHaveData", list);
            }
            case "user_intoStepInfo": {
                Set<Day> touched = new LinkedHashSet<>();
                for (JsonElement el : JsonParser.parseString(need(p, "stepInfo")).getAsJsonArray()) {
                    JsonObject o = el.getAsJsonObject();
                    String time = o.get("time").getAsString();
                    Day d = day(o.get("communication").getAsString(), time);
                    d.steps[hour(time)] = o.get("stepNum").getAsInt();
                    d.hasStep = true;
                    touched.add(d);
                }
                for (Day d : touched) d.allStepNum = num(p, "allStepNum", d.allStepNum);
                return m();
            }
            case "user_getNearStepData": {
                String date = need(p, "time").substring(0, 10);
                boolean any = false;
                int[] steps = new int[24];
                int max = 0;
                for (String comm : comms(u, p)) {
                    Day d = days.get(comm + "|" + date);
                    if (d == null || !d.hasStep) continue;
                    any = true;
                    for (int i = 0; i < 24; i++) steps[i] += d.steps[i];
                    max += d.allStepNum;
                }
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < 24; i++) {
                    list.add(m("stepNum", steps[i], "time", String.format("%s %02d:00:00", date, i),
                            "communication", opt(p, "communication", "")));
                }
                Map<String, Object> r = m("stepNum", list, "maxStepNum", max);
                return any ? r : new Empty(r);
            }
            case "user_intoDistanceInfo": {
                Set<Day> touched = new LinkedHashSet<>();
                for (JsonElement el : JsonParser.parseString(need(p, "distanceInfo")).getAsJsonArray()) {
                    JsonObject o = el.getAsJsonObject();
                    String time = o.get("time").getAsString();
                    Day d = day(o.get("communication").getAsString(), time);
                    d.distances[hour(time)] = Float.parseFloat(o.get("distance").getAsString().replace(',', '.'));
                    d.hasDistance = true;
                    touched.add(d);
                }
                for (Day d : touched) {
                    d.maxDistance = num(p, "maxDistance", d.maxDistance);
                    d.overTimes = num(p, "overTimes", d.overTimes);
                }
                return m();
            }
            case "user_getDistanceData": {
                String date = need(p, "time").substring(0, 10);
                boolean any = false;
                float[] distances = new float[24];
                int overTimes = 0, overMax = 0;
                for (String comm : comms(u, p)) {
                    Day d = days.get(comm + "|" + date);
                    if (d == null || !d.hasDistance) continue;
                    any = true;
                    for (int i = 0; i < 24; i++) distances[i] = Math.max(distances[i], d.distances[i]);
                    overTimes += d.overTimes;
                    overMax = Math.max(overMax, d.maxDistance);
                }
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < 24; i++) {
                    list.add(m("distanceDouble", distances[i], "time", String.format("%s %02d:00:00", date, i),
                            "communication", opt(p, "communication", "")));
                }
                Map<String, Object> r = m("distanceList", list, "overTimes", String.valueOf(overTimes),
                        "overMaxDistance", String.valueOf(overMax));
                return any ? r : new Empty(r);
            }
            case "user_intoDistanceOverData":
                return m();
            case "user_checkAlarm":
                return m("isCall", 0);
            case "user_reportSecurity":
                System.out.println("security report from " + u.phone + ": " + p);
                return m();
            default:
                throw fail("接口不存在: " + name);
        }
    }

    private Object perfectData(User u, Map<String, String> p, Map<String, Img> files) {
        String comm = (p.get("communication") != null ? p.get("communication") : need(p, "identifier")).toLowerCase();
        Link master = masterLink(u);
        Equ held = active(comm);
        if (master != null && !equs.get(master.equId).communication.equals(comm)) throw fail("您已绑定主机");
        if (master == null && held != null) throw fail("该设备已被绑定");
        int vibrationMode = range(num(p, "vibrationMode", master == null ? 0 : equs.get(master.equId).vibrationMode), 7);
        u.type = num(p, "type");
        u.realname = opt(p, "realname", u.realname);
        u.tel = opt(p, "tel", u.tel);
        u.identityId = opt(p, "identityId", u.identityId);
        u.sex = num(p, "sex", u.sex);
        u.birthday = opt(p, "birthday", u.birthday);
        u.address = opt(p, "address", u.address);
        u.kindergarten = opt(p, "kindergarten", u.kindergarten);
        u.headimg = saveImage(files.get("headimg"), u.headimg);
        if (master == null) {
            newLink(u, newEqu(1, comm, p, files), true);
        } else {
            Equ e = equs.get(master.equId);
            e.identifier = opt(p, "identifier", e.identifier);
            e.nickname = opt(p, "nickname", e.nickname);
            e.hVersion = num(p, "hVersion", e.hVersion);
            e.fVersion = num(p, "fVersion", e.fVersion);
            e.vibrationMode = vibrationMode;
            e.equHead = saveImage(files.get("equHead"), e.equHead);
        }
        equs.get(masterLink(u).equId).tel = u.tel;
        u.perfected = true;
        return m();
    }

    // ---- helpers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static Refusal fail(String message) {
        return new Refusal(0, message);
    }

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null) throw fail("缺少参数" + key);
        return v;
    }

    private static String opt(Map<String, String> p, String key, String def) {
        String v = p.get(key);
        return v == null ? def : v;
    }

    private static int num(Map<String, String> p, String key) {
        return Integer.parseInt(need(p, key));
    }

    private static int num(Map<String, String> p, String key, int def) {
        String v = p.get(key);
        return v == null ? def : Integer.parseInt(v);
    }

    private static int range(int v, int max) {
        if (v < 0 || v > max) throw fail("参数超出范围");
        return v;
    }

    private static List<Object> page(List<Object> list, Map<String, String> p) {
        int size = num(p, "pageSize", Math.max(list.size(), 1));
        int from = Math.min(list.size(), (num(p, "pageNum", 1) - 1) * size);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String pair(int a, int b) {
        return Math.min(a, b) + ":" + Math.max(a, b);
    }

    private static String name(User u) {
        return u.realname.isEmpty() ? u.phone : u.realname;
    }

    private User me(Map<String, String> p) {
        Integer id = p.get("token") == null ? null : tokens.get(p.get("token"));
        if (id == null) throw new Refusal(7, "登录已失效，请重新登录");
        return users.get(id);
    }

    private String token(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.id);
        return t;
    }

    private User byPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) return u;
        }
        return null;
    }

    /** The code sent for phone and type must match; a matched code is used up. */
    private void checkCode(String phone, int type, Map<String, String> p) {
        String key = phone + "#" + type;
        if (codes.get(key) == null || !codes.get(key).equals(p.get("verificationCode"))) throw fail("验证码错误");
        codes.remove(key);
    }

    private String saveImage(Img img, String old) {
        if (img == null) return old;
        int id = ++seq;
        images.put(id, img);
        return String.valueOf(id);
    }

    private int hasPerfect(User u) {
        return u.perfected && masterLink(u) != null ? 1 : 3;
    }

    private Equ active(String comm) {
        for (Equ e : equs.values()) {
            if (e.active && e.communication.equals(comm)) return e;
        }
        return null;
    }

    private Equ newEqu(int kind, String comm, Map<String, String> p, Map<String, Img> files) {
        Equ e = new Equ();
        e.id = ++seq;
        e.kind = kind;
        e.communication = comm;
        e.identifier = opt(p, "identifier", comm);
        e.nickname = opt(p, "nickname", "");
        e.hVersion = num(p, "hVersion", 0);
        e.fVersion = num(p, "fVersion", 0);
        e.vibrationMode = range(num(p, "vibrationMode", 0), 7);
        e.equHead = saveImage(files.get("equHead"), "");
        equs.put(e.id, e);
        return e;
    }

    private Link newLink(User u, Equ e, boolean owner) {
        Link l = new Link();
        l.id = ++seq;
        l.userId = u.id;
        l.equId = e.id;
        l.owner = owner;
        l.time = now();
        links.put(l.id, l);
        return l;
    }

    private Link ownerLink(User u, int equId) {
        for (Link l : links.values()) {
            if (l.owner && l.userId == u.id && l.equId == equId) return l;
        }
        return null;
    }

    private Link masterLink(User u) {
        for (Link l : links.values()) {
            if (l.owner && l.userId == u.id && equs.get(l.equId).kind == 1) return l;
        }
        return null;
    }

    private Link myLink(User u, Map<String, String> p) {
        Link l = links.get(num(p, "userEquId"));
        if (l == null || l.userId != u.id) throw fail("设备不存在");
        return l;
    }

    /** A limited entrust ends at its endTime ("yyyy-M-d H:m" as the app writes it). */
    private static boolean expired(Link l) {
        if (l.authorizeType != 1 || l.endTime.isEmpty()) return false;
        try {
            return new SimpleDateFormat("yyyy-M-d H:m").parse(l.endTime).before(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    /** The user's devices: the master first, then own children in bind order, then entrusted ones. */
    private List<Link> visible(User u) {
        List<Link> master = new ArrayList<>();
        List<Link> children = new ArrayList<>();
        List<Link> entrusted = new ArrayList<>();
        for (Link l : links.values()) {
            if (l.userId != u.id || expired(l)) continue;
            if (!l.owner) entrusted.add(l);
            else if (equs.get(l.equId).kind == 1) master.add(l);
            else children.add(l);
        }
        master.addAll(children);
        master.addAll(entrusted);
        return master;
    }

    private Map<String, Object> owerEqu(Link l) {
        Equ e = equs.get(l.equId);
        return m("communication", e.communication, "identifier", e.identifier, "equHead", e.equHead,
                "equNickname", e.nickname, "equId", e.id, "userEquId", l.id, "type", e.kind, "tel", e.tel,
                "criticalTel", e.tel, "time", l.time, "isRealTime", l.isRealTime, "safeDistance", l.safeDistance);
    }

    private Map<String, Object> friendBean(User u, User o) {
        return m("userId", o.id, "realname", o.realname, "tel", o.tel.isEmpty() ? o.phone : o.tel,
                "headimg", o.headimg, "isFriend", friends.contains(pair(u.id, o.id)) ? 1 : 0);
    }

    private Apply pending(User u, Map<String, String> p, boolean entrust) {
        Apply a = applies.get(num(p, "userApplyId"));
        if (a == null || a.to != u.id || a.entrust != entrust) throw fail("申请不存在");
        if (a.status != 1) throw fail("该申请已处理");
        return a;
    }

    /** The request's own message is no longer effective once answered. */
    private void spend(Apply a) {
        for (Msg g : msgs.values()) {
            if (g.userApplyId == a.id && (g.type == 1 || g.type == 5)) g.isEffective = 2;
        }
    }

    /** A message to user to about apply a, from other; it keeps a snapshot of what its screen shows. */
    private void msg(int to, int type, User other, Apply a, String content) {
        Msg g = new Msg();
        g.id = ++seq;
        g.to = to;
        g.type = type;
        g.title = name(other);
        g.content = content;
        g.createTime = now();
        g.otherUserId = other.id;
        g.otherUserHead = other.headimg;
        g.otherUserName = name(other);
        g.userApplyId = a.id;
        if (a.entrust) {
            Equ e = equs.get(a.equId);
            g.equId = e.id;
            g.nickname = e.nickname;
            g.communication = e.communication;
            g.identifier = e.identifier;
            g.authorizeType = a.authorizeType;
            g.startTime = a.startTime;
            g.endTime = a.endTime;
        }
        msgs.put(g.id, g);
    }

    private Msg myMsg(User u, Map<String, String> p) {
        Msg g = msgs.get(num(p, "msgId"));
        if (g == null || g.to != u.id) throw fail("消息不存在");
        return g;
    }

    /** The asked device, or with isAll=1 (or none given) every device the user sees. */
    private List<String> comms(User u, Map<String, String> p) {
        List<String> comms = new ArrayList<>();
        if ("1".equals(p.get("isAll")) || p.get("communication") == null) {
            for (Link l : visible(u)) comms.add(equs.get(l.equId).communication);
        } else {
            comms.add(p.get("communication").toLowerCase());
        }
        return comms;
    }

    private Day day(String comm, String time) {
        String key = comm.toLowerCase() + "|" + time.substring(0, 10);
        Day d = days.get(key);
        if (d == null) days.put(key, d = new Day());
        return d;
    }

    /** Hour slot of an upload time: "date 01:00:00" (end of hour 0) is slot 0, "23:59:59" slot 23. */
    private static int hour(String time) {
        String[] hms = time.substring(11).split(":");
        int seconds = Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
        return Math.min(23, Math.max(0, (seconds - 1) / 3600));
    }
}
