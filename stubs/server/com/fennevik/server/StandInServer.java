// Stand-in for the app's backend server (login, sites, processes, documents, contacts, models): a small HTTP server on
// 127.0.0.1 whose state is loaded from seed.json and changed by the requests it serves. Every reply is computed from
// that state; nothing is canned.
package com.fennevik.server;

import com.fennevik.server.StandInHttp.Reply;
import com.fennevik.server.StandInHttp.Request;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StandInServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String TIME = "yyyy-MM-dd HH:mm:ss", ADD_TIME = "yyyy/M/d H:mm:ss";
    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> TEXTS = Arrays.asList("txt", "html", "htm", "csv", "log", "xml", "json", "md");
    private static final String[] EDITABLE = {"Dsc", "Kind", "level", "deadline", "elementid", "floorid", "floorname",
            "PositionX", "PositionY", "PositionZ", "PositionGpsX", "PositionGpsY", "TemplateId"};

    private interface Route {
        Object handle(Request r) throws Exception;
    }

    private final Map<String, Route> routes = new HashMap<>(), folders = new LinkedHashMap<>();
    private final JsonArray users, projects, templates, stepDefs, sites, flows, groups, tasks, documents, models;
    private final Map<Integer, JsonArray> histories = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private final StandInHttp http;
    private int lastId = 1000;

    private StandInServer(JsonObject seed, int port) throws IOException {
        users = seed.getAsJsonArray("users");
        projects = seed.getAsJsonArray("projects");
        templates = seed.getAsJsonArray("templates");
        stepDefs = seed.getAsJsonArray("steps");
        sites = seed.getAsJsonArray("sites");
        flows = seed.getAsJsonArray("flows");
        groups = seed.getAsJsonArray("groups");
        tasks = seed.getAsJsonArray("tasks");
        documents = seed.getAsJsonArray("documents");
        models = seed.getAsJsonArray("models");
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("uploads").entrySet()) {
            uploads.put(e.getKey(), bytes(e.getValue().getAsJsonObject()));
        }
        for (JsonElement e : sites) {
            loadSite(e.getAsJsonObject());
        }
        // login and main screen
        routes.put("/lg", this::login);
        routes.put("/register", this::register);
        routes.put("/getUndoCount", this::undoCount);
        routes.put("/GetUserinfo", this::userInfo);
        // sites
        routes.put("/getMarkList", this::markList);
        routes.put("/GetTemplateList", r -> list(filter(templates, "pjid", r.param("ProjectId"))));
        routes.put("/SaveMark", this::saveMark);
        routes.put("/saveFile", this::saveFile);
        routes.put("/getMarkDetails", this::markDetails);
        routes.put("/GetRoleDepartmentUser", this::roleUsers);
        routes.put("/next", this::next);
        routes.put("/getSteps", this::steps);
        routes.put("/breakTo", this::breakTo);
        folders.put("/Config/Upload/", r -> file(r.path, uploads.get(r.path)));
        // processes and contacts
        routes.put("/wait", this::waitList);
        routes.put("/fs", this::doneList);
        routes.put("/wkd", r -> processBeans(sortBy(filter(tasks, "groupId", str(r.json, "groupID")), "senderTime", false)));
        routes.put("/flowInitBase", this::flowInit);
        routes.put("/flowInstance", this::flowInstance);
        routes.put("/ac", this::contacts);
        routes.put("/RoadFlow/FlowTasks/DetailApp.aspx", this::flowChart);
        routes.put("/RoadFlow/FlowRun/DefaultApp.aspx", this::formPage);
        // documents
        routes.put("/doc", this::docList);
        routes.put("/fileContent", this::fileContent);
        routes.put("/DownloadFile", this::downloadUrl);
        folders.put("/preview/", this::preview);
        folders.put("/files/", this::documentFile);
        // models
        routes.put("/modelFile", this::modelList);
        routes.put("/property", this::property);
        folders.put("/models/", this::modelContent);
        http = new StandInHttp(port, this::handle);
    }

    /** Starts a server with the seed of the classpath (port 0: a free port). */
    public static StandInServer start(int port) throws IOException {
        try (Reader reader = new InputStreamReader(StandInServer.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            return new StandInServer(GSON.fromJson(reader, JsonObject.class), port);
        }
    }

    public int port() {
        return http.port();
    }

    public void stop() {
        http.stop();
    }

    /** Arguments: [port (8080)] [seed file (the classpath seed)]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandInServer s = args.length > 1
                ? new StandInServer(parse(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8)), port)
                : start(port);
        System.out.println("Stand-in server at http://127.0.0.1:" + s.port() + " (server address: 127.0.0.1:" + s.port() + ")");
        System.out.println("Accounts (account / password, name, uid):");
        for (JsonElement e : s.users) {
            JsonObject u = e.getAsJsonObject();
            System.out.println("  " + str(u, "account") + " / " + str(u, "pwd") + ", " + str(u, "name") + ", " + str(u, "uid"));
        }
    }

    /** Routes by path; a handler answers JSON, plain text or a ready reply. One request at a time changes the state. */
    private Reply handle(Request r) {
        Route route = routes.get(r.path);
        for (Map.Entry<String, Route> e : folders.entrySet()) {
            if (route == null && r.path.startsWith(e.getKey())) {
                route = e.getValue();
            }
        }
        if (route == null) {
            return Reply.text(404, "Not found: " + r.path);
        }
        try {
            Object result;
            synchronized (this) {
                result = route.handle(r);
            }
            return result instanceof Reply ? (Reply) result
                    : result instanceof JsonElement ? Reply.json(200, GSON.toJson((JsonElement) result)) : Reply.text(200, (String) result);
        } catch (Exception e) {
            e.printStackTrace();
            return Reply.text(500, e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    // ---------------------------------------------------------------- login and main screen

    private Object login(Request r) {
        JsonObject user = find(users, "account", r.param("account"));
        if (user == null || !str(user, "pwd").equals(r.param("pwd"))) {
            return "null";
        }
        // One entry per membership: a user listed twice in a project gets it twice (the app drops the repeat).
        JsonArray pList = new JsonArray();
        for (JsonElement p : projects) {
            for (JsonObject m : filter(p.getAsJsonObject().getAsJsonArray("members"), "uid", str(user, "uid"))) {
                pList.add(pick(p.getAsJsonObject(), "pid", "pname"));
            }
        }
        return obj("uid", user.get("uid"), "pList", pList);
    }

    private Object register(Request r) {
        if (user(num(r.json, "uID")) == null) {
            return result(false, "用户不存在");
        }
        devices.put(str(r.json, "uID"), str(r.json, "deviceType") + ":" + str(r.json, "deviceToken"));
        return result(true, "");
    }

    /** pendingCount: the project's sites waiting for the user (site tab); approvalCount: the user's processes to do. */
    private Object undoCount(Request r) {
        int pending = 0;
        for (JsonObject s : filter(sites, "ProjectId", r.param("pid"))) {
            pending += str(s.getAsJsonObject("step"), "processor_id").equals(r.param("userId")) ? 1 : 0;
        }
        return obj("pendingCount", pending, "approvalCount", userTasks(r.param("userId"), r.param("pid"), false).size());
    }

    private Object userInfo(Request r) {
        JsonObject user = user(r.intParam("userId", 0));
        return user == null ? result(false, "用户不存在") : result(true, "", pick(user, "departmentrole"));
    }

    // ---------------------------------------------------------------- sites

    /** Completes a seed site: its step, author and template names, files, and its history behind a creation record. */
    private void loadSite(JsonObject site) {
        JsonObject step = site.getAsJsonObject("step");
        int id = num(site, "ID"), opr = num(site, "Opr");
        fillStep(site, num(step, "code"), num(step, "processor_id"), str(step, "create_time"));
        describe(site);
        if (!site.has("files")) {
            site.add("files", files());
        }
        JsonArray history = new JsonArray();
        history.add(entry(0, 1, "创建", opr, opr, str(site, "Dsc"), convert(str(site, "Addtime"), ADD_TIME)));
        for (JsonElement e : site.has("history") ? site.remove("history").getAsJsonArray() : new JsonArray()) {
            JsonObject h = e.getAsJsonObject();
            int code = num(h, "code");
            JsonObject added = entry(code, code + 1, str(stepDef(code), "name"), num(h, "sponsorId"), num(h, "processorId"),
                    str(h, "message"), str(h, "create_time"));
            if (h.has("files")) {
                added.add("files", h.get("files"));
            }
            history.add(added);
        }
        histories.put(id, history);
    }

    /** Puts the site at a step: code, processor and the step definition (name, role, option). */
    private void fillStep(JsonObject site, int code, int processor, String time) {
        JsonObject def = stepDef(code);
        site.add("step", obj("code", code, "create_time", time, "processor", name(processor), "processor_id", processor,
                "step", pick(def, "name", "role", "option")));
    }

    private void describe(JsonObject site) {
        site.addProperty("author", name(num(site, "Opr")));
        JsonObject template = find(templates, "ID", str(site, "TemplateId"));
        site.addProperty("template", template == null ? "" : str(template, "ContentName"));
    }

    /** A history record: the step handled (code), the step it led to (to), who sent it (sponsor) to whom (processor). */
    private JsonObject entry(int code, int to, String name, int sponsor, int processor, String message, String time) {
        return obj("id", "h" + (++lastId), "code", code, "to", to, "name", name, "create_time", time,
                "sponsor", name(sponsor), "sponsorId", sponsor, "processor", name(processor), "processorId", processor,
                "message", message, "files", files());
    }

    /** The step's fixed processor, else whoever the site last went to at that step, else its creator; none at the end. */
    private int defaultProcessor(JsonObject site, int code) {
        if (option(code) == null) {
            return 0;
        }
        if (num(option(code), "processor_id") > 0) {
            return num(option(code), "processor_id");
        }
        JsonArray history = histories.get(num(site, "ID"));
        for (int i = history.size() - 1; i >= 0; i--) {
            JsonObject h = history.get(i).getAsJsonObject();
            if (num(h, "to") == code && num(h, "processorId") > 0) {
                return num(h, "processorId");
            }
        }
        return num(site, "Opr");
    }

    /** The project's sites, newest first, filtered when a filter is given (undo=1: waiting for processorId); total = pages. */
    private Object markList(Request r) {
        int kind = r.intParam("Kind", -1), code = r.intParam("stepCode", -1), template = r.intParam("templateId", -1);
        int pageIndex = r.intParam("pageIndex", 0), pageSize = r.intParam("pageSize", 10);
        String dsc = r.param("Dsc");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : filter(sites, "ProjectId", r.param("ProjectId"))) {
            JsonObject step = s.getAsJsonObject("step");
            if ((kind == -1 || num(s, "Kind") == kind) && (code == -1 || num(step, "code") == code)
                    && (template == -1 || num(s, "TemplateId") == template)
                    && (r.intParam("undo", -1) != 1 || num(step, "processor_id") == r.intParam("processorId", 0))
                    && (dsc == null || dsc.isEmpty() || str(s, "Dsc").contains(dsc))) {
                found.add(s);
            }
        }
        found.sort(Comparator.comparing((JsonObject s) -> num(s, "ID")).reversed());
        JsonObject out = list(found.subList(Math.min(found.size(), pageIndex * pageSize),
                Math.min(found.size(), (pageIndex + 1) * pageSize)));
        out.addProperty("total", (found.size() + pageSize - 1) / pageSize);
        return out;
    }

    /** A new site (ID 0) starts at step 1 with its creator as processor; an existing one is edited by its creator at step 1. */
    private Object saveMark(Request r) {
        JsonObject body = r.json, site = site(num(body, "ID"));
        int opr = num(body, "Opr"), id = 0;
        if (user(opr) == null || find(projects, "pid", str(body, "ProjectId")) == null) {
            return result(false, "用户或项目不存在");
        }
        if (site == null) {
            for (JsonElement e : sites) {
                id = Math.max(id, num(e.getAsJsonObject(), "ID"));
            }
            site = obj("ID", ++id, "ProjectId", body.get("ProjectId"), "Opr", opr,
                    "Addtime", new SimpleDateFormat(ADD_TIME).format(new Date()), "files", files());
            fillStep(site, 1, opr, now());
            JsonArray history = new JsonArray();
            history.add(entry(0, 1, "创建", opr, opr, str(body, "Dsc"), now()));
            histories.put(id, history);
            sites.add(site);
        } else if (num(site, "Opr") != opr || num(site.getAsJsonObject("step"), "code") != 1) {
            return result(false, "只能修改自己创建且未处理的标记");
        }
        for (String key : EDITABLE) {
            if (body.has(key)) {
                site.add(key, body.get(key));
            }
        }
        describe(site);
        return result(true, "", GSON.toJsonTree(str(site, "ID")));
    }

    /** Stores the uploaded files with a site (relation_id = its ID) or a history record (the id /next returned). */
    private Object saveFile(Request r) {
        String relation = r.param("relation_id");
        JsonObject owner = site(relation == null || !relation.matches("\\d+") ? 0 : Integer.parseInt(relation));
        int siteId = owner == null ? 0 : num(owner, "ID");
        for (Map.Entry<Integer, JsonArray> e : histories.entrySet()) {
            if (owner == null && find(e.getValue(), "id", relation) != null) {
                owner = find(e.getValue(), "id", relation);
                siteId = e.getKey();
            }
        }
        if (owner == null) {
            return Reply.json(400, GSON.toJson(result(false, "relation_id 无效: " + relation)));
        }
        JsonArray urls = new JsonArray();
        for (int i = 0; i < r.files.size(); i++) {
            String name = r.fileNames.get(i).replaceAll("[/\\\\]", "_"), url = "/Config/Upload/" + (++lastId) + "/" + name;
            uploads.put(url, r.files.get(i));
            owner.getAsJsonObject("files").getAsJsonArray(IMAGES.contains(extension(name)) ? "pics" : "others").add(obj("ID", lastId,
                    "relation_id", siteId, "FileUrl", url, "Timeflag", String.valueOf(System.currentTimeMillis()), "type", r.intParam("type", 0)));
            urls.add(url);
        }
        return result(true, "", urls);
    }

    private Object markDetails(Request r) {
        JsonObject site = site(r.intParam("markId", 0));
        if (site == null || !str(site, "ProjectId").equals(r.param("pid"))) {
            return result(false, "标记不存在");
        }
        return list(histories.get(num(site, "ID")));
    }

    private Object roleUsers(Request r) {
        List<JsonObject> people = new ArrayList<>();
        for (JsonObject m : members(r.param("ProjectId"), r.param("role"))) {
            people.add(obj("ID", m.get("uid"), "Name", m.get("name")));
        }
        return list(people);
    }

    /** The current processor accepts (next step) or refuses (step before); the site goes to processorId or the default. */
    private Object next(Request r) {
        JsonObject b = r.json, site = site(num(b, "markId"));
        if (site == null) {
            return result(false, "标记不存在");
        }
        JsonObject step = site.getAsJsonObject("step");
        int code = num(step, "code"), sponsor = num(b, "sponsorId");
        if (option(code) == null) {
            return result(false, "该标记已完成");
        }
        if (num(step, "processor_id") != sponsor) {
            return result(false, "当前步骤不由您处理");
        }
        int target = b.get("isAccept").getAsBoolean() ? Math.min(code + 1, stepDefs.size()) : Math.max(code - 1, 1);
        int processor = option(target) == null ? 0 : b.has("processorId") ? num(b, "processorId") : defaultProcessor(site, target);
        if (processor != 0 && user(processor) == null) {
            return result(false, "处理人不存在");
        }
        JsonObject h = entry(code, target, str(stepDef(code), "name"), sponsor, processor, str(b, "message"), now());
        histories.get(num(site, "ID")).add(h);
        fillStep(site, target, processor, now());
        return result(true, "", h.get("id"));
    }

    private Object steps(Request r) {
        List<JsonObject> steps = new ArrayList<>();
        for (JsonElement e : stepDefs) {
            steps.add(pick(e.getAsJsonObject(), "code", "name"));
        }
        return list(steps);
    }

    /** A department manager (departmentrole 1) puts the site at any step: a=pid, b=user, c=current code, d=target, e=site, f=reason. */
    private Object breakTo(Request r) {
        JsonObject b = r.json, site = site(num(b, "e")), user = user(num(b, "b"));
        int from = num(b, "c"), to = num(b, "d");
        if (site == null) {
            return result(false, "标记不存在");
        }
        if (user == null || num(user, "departmentrole") != 1) {
            return result(false, "没有指定步骤的权限");
        }
        if (num(site.getAsJsonObject("step"), "code") != from) {
            return result(false, "当前步骤已变化，请刷新");
        }
        if (stepDef(to) == null) {
            return result(false, "步骤不存在");
        }
        int processor = defaultProcessor(site, to);
        histories.get(num(site, "ID")).add(entry(from, to, "指定步骤: " + str(stepDef(to), "name"), num(user, "uid"), processor,
                str(b, "f"), now()));
        fillStep(site, to, processor, now());
        return result(true, "");
    }

    // ---------------------------------------------------------------- processes and contacts

    /** The user's tasks in the project: to do (no completedTime1 yet) or done. */
    private List<JsonObject> userTasks(String uid, String pid, boolean done) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject t : filter(tasks, "receiver", uid)) {
            if (str(group(t), "pid").equals(pid) && done == t.has("completedTime1")) {
                found.add(t);
            }
        }
        return found;
    }

    private JsonArray processBeans(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject t : list) {
            JsonObject group = group(t), flow = flow(t);
            out.add(obj("id", t.get("id"), "flowId", flow.get("id"), "stepId", t.get("stepId"), "groupId", group.get("groupId"),
                    "instanceId", group.get("instanceId"), "flowName", flow.get("name"), "stepName", flowStep(flow, str(t, "stepId")).get("Name"),
                    "senderName", name(num(t, "sender")), "receiverName", name(num(t, "receiver")), "senderTime", t.get("senderTime"),
                    "completedTime1", t.get("completedTime1"), "comment", t.get("comment")));
        }
        return out;
    }

    private Object waitList(Request r) {
        return processBeans(sortBy(userTasks(r.param("uid"), r.param("pid"), false), "senderTime", true));
    }

    /** Done tasks, latest first: a page of 10 completed before minTimer (when given). */
    private Object doneList(Request r) {
        String min = convert(r.param("minTimer"), "yyyy-M-d H:m:s", "yyyy-M-d'T'H:m:s", "yyyy/M/d H:m:s");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : userTasks(r.param("uid"), r.param("pid"), true)) {
            if (min == null || str(t, "completedTime1").compareTo(min) < 0) {
                list.add(t);
            }
        }
        return processBeans(sortBy(list, "completedTime1", true).subList(0, Math.min(10, list.size())));
    }

    /** The steps that may follow the task's step, each with its default people (member: flowUIDs) and their names. */
    private Object flowInit(Request r) {
        JsonObject task = find(tasks, "id", str(r.json, "taskid"));
        if (task == null) {
            return processResult(false, "任务不存在");
        }
        JsonObject flow = flow(task);
        JsonArray steps = new JsonArray();
        for (JsonElement id : flowStep(flow, str(task, "stepId")).getAsJsonArray("next")) {
            JsonObject def = flowStep(flow, id.getAsString()), cstep = def.deepCopy();
            cstep.remove("next");
            cstep.remove("member");
            cstep.add("Buttons", flow.get("buttons"));
            List<String> names = new ArrayList<>();
            for (String uid : str(def, "member").split(",")) {
                names.add(str(find(users, "flowUID", uid), "name"));
            }
            steps.add(obj("cstep", cstep, "member", def.get("member"), "defaultName", obj(str(def, "member"), String.join(",", names))));
        }
        return obj("opt", obj("steps", steps));
    }

    /** Completes the receiver's task and sends it on: to the chosen steps and people, or back ("back") to its sender. */
    private Object flowInstance(Request r) {
        JsonObject b = r.json, task = find(tasks, "id", str(b, "taskid")), opt = b.getAsJsonObject("opt");
        if (task == null || task.has("completedTime1")) {
            return processResult(false, "任务不存在或已处理");
        }
        if (!str(task, "receiver").equals(str(b, "sendID"))) {
            return processResult(false, "该任务不属于当前用户");
        }
        String type = str(opt, "type"), now = now();
        List<JsonObject> created = new ArrayList<>();
        if ("back".equals(type)) {
            if (str(task, "fromStep") == null) {
                return processResult(false, "第一步不能退回");
            }
            JsonObject back = newTask(task, str(task, "fromStep"), backTo(task), now);
            // The reopened task can be sent back further the way the earlier task at that step could.
            for (JsonObject t : filter(tasks, "groupId", str(task, "groupId"))) {
                if (str(t, "stepId").equals(str(task, "fromStep")) && str(t, "receiver").equals(backTo(task))) {
                    back.add("fromStep", t.get("fromStep"));
                    back.addProperty("backUid", backTo(t));
                }
            }
            created.add(back);
        } else if (!"completed".equals(type)) {
            JsonArray next = flowStep(flow(task), str(task, "stepId")).getAsJsonArray("next");
            for (JsonElement e : opt.getAsJsonArray("steps")) {
                JsonElement target = e.getAsJsonObject().getAsJsonObject("cstep").get("ID");
                if (!next.contains(target)) {
                    return processResult(false, "下一步无效: " + target.getAsString());
                }
                for (String uid : String.valueOf(str(e.getAsJsonObject(), "member")).split(",")) {
                    JsonObject user = find(users, "flowUID", uid.trim());
                    if (user == null) {
                        return processResult(false, "处理人无效: " + uid);
                    }
                    created.add(newTask(task, target.getAsString(), str(user, "uid"), now));
                }
            }
            if (created.isEmpty()) {
                return processResult(false, "请选择下一步");
            }
        }
        task.addProperty("completedTime1", now);
        task.add("comment", b.get("comment"));
        for (JsonObject t : created) {
            tasks.add(t);
        }
        return processResult(true, "back".equals(type) ? "已退回" : "completed".equals(type) ? "流程已完成" : "已发送");
    }

    private JsonObject newTask(JsonObject from, String stepId, String receiver, String now) {
        return obj("id", "t" + (++lastId), "groupId", from.get("groupId"), "stepId", stepId, "receiver", Integer.parseInt(receiver),
                "sender", from.get("receiver"), "fromStep", from.get("stepId"), "senderTime", now);
    }

    /** Who gets the task when it is sent back: its sender, unless the task itself came back. */
    private static String backTo(JsonObject task) {
        return task.has("backUid") ? str(task, "backUid") : str(task, "sender");
    }

    private Object contacts(Request r) {
        List<JsonObject> people = new ArrayList<>();
        for (JsonObject m : members(r.param("pid"), null)) {
            people.add(pick(m, "flowUID", "department", "dpartName", "name", "telephone"));
        }
        people.sort(Comparator.comparing((JsonObject c) -> num(c, "department")));
        return GSON.toJsonTree(people);
    }

    /** The flow's steps in order with who had them in this group; the steps with open tasks are marked current. */
    private Object flowChart(Request r) {
        JsonObject flow = find(flows, "id", r.param("flowid1"));
        if (flow == null) {
            return Reply.text(404, "流程不存在");
        }
        StringBuilder b = new StringBuilder("<ol>");
        for (JsonElement e : flow.getAsJsonArray("steps")) {
            String state = "未开始", people = "";
            for (JsonObject t : filter(tasks, "groupId", r.param("groupid"))) {
                if (str(t, "stepId").equals(str(e.getAsJsonObject(), "ID"))) {
                    boolean done = t.has("completedTime1");
                    state = !done || state.equals("当前步骤") ? "当前步骤" : "已完成";
                    people += " " + name(num(t, "receiver")) + (done ? "(" + str(t, "completedTime1") + ")" : "(待办)");
                }
            }
            String line = esc(str(e.getAsJsonObject(), "Name") + " - " + state + people);
            b.append(state.equals("当前步骤") ? "<li class=\"current\"><b>&#9654; " + line + "</b></li>" : "<li>" + line + "</li>");
        }
        return page(str(flow, "name") + " 流程图", b.append("</ol>"));
    }

    /** The group's form fields, with the task's step and sender. */
    private Object formPage(Request r) {
        JsonObject group = find(groups, "groupId", r.param("groupid")), task = find(tasks, "id", r.param("taskid"));
        if (group == null || task == null) {
            return Reply.text(404, "表单不存在");
        }
        StringBuilder b = new StringBuilder("<p>").append(esc("步骤: " + str(flowStep(flow(task), str(task, "stepId")), "Name")
                + "，发送人: " + name(num(task, "sender")))).append("</p><table border=\"1\">");
        for (Map.Entry<String, JsonElement> e : group.getAsJsonObject("form").entrySet()) {
            b.append("<tr><th>").append(esc(e.getKey())).append("</th><td>").append(esc(e.getValue().getAsString())).append("</td></tr>");
        }
        return page(str(flow(task), "name") + " 表单信息", b.append("</table>"));
    }

    // ---------------------------------------------------------------- documents

    /** The children of folder kindID, or of the project's root when there is no kindID. */
    private Object docList(Request r) {
        JsonObject folder = find(documents, "fileID", r.param("kindID"));
        List<JsonObject> found = new ArrayList<>();
        if (r.param("kindID") == null || folder != null && "fold".equals(str(folder, "fileType"))) {
            for (JsonObject d : filter(documents, "pid", r.param("pid"))) {
                if (str(d, "parent").equals(folder == null ? "0" : str(folder, "fileID"))) {
                    found.add(pick(d, "fileID", "fileName", "autherName", "fileType", "createTimer"));
                }
            }
        }
        return GSON.toJsonTree(found);
    }

    /** The URL of a preview page for a text-like file; other files cannot be previewed. */
    private Object fileContent(Request r) {
        JsonObject doc = document(r.param("fid"));
        if (doc == null) {
            return result(false, "文件不存在");
        }
        return TEXTS.contains(str(doc, "fileType")) ? result(true, r.root() + "/preview/" + str(doc, "fileID") + ".html")
                : result(false, "该文件不支持预览");
    }

    private Object preview(Request r) {
        JsonObject doc = document(r.path.replaceAll("^/preview/|\\.html$", ""));
        if (doc == null || !TEXTS.contains(str(doc, "fileType"))) {
            return Reply.text(404, "Not found: " + r.path);
        }
        String text = new String(bytes(doc), StandardCharsets.UTF_8);
        return str(doc, "fileType").startsWith("htm") ? Reply.html(text) : page(str(doc, "fileName"), "<pre>" + esc(text) + "</pre>");
    }

    private Object downloadUrl(Request r) throws UnsupportedEncodingException {
        JsonObject doc = document(str(r.json, "fid"));
        if (doc == null) {
            return result(false, "文件不存在");
        }
        return result(true, r.root() + "/files/" + str(doc, "fileID") + "/"
                + URLEncoder.encode(str(doc, "fileName"), "UTF-8").replace("+", "%20"));
    }

    /** /files/<fileID>/<name>: the file's bytes. */
    private Object documentFile(Request r) {
        JsonObject doc = document(r.path.replaceAll("^/files/([^/]*).*", "$1"));
        return file(r.path, doc == null ? null : bytes(doc));
    }

    // ---------------------------------------------------------------- models

    private Object modelList(Request r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : filter(models, "pID", str(r.json, "pid"))) {
            JsonObject bean = pick(m, "mFileName", "pName", "floorName", "category", "pID");
            bean.addProperty("modelUrl", r.root() + "/models/" + str(m, "mFileName"));
            found.add(bean);
        }
        return GSON.toJsonTree(found);
    }

    /** The model file assets/appmodel.html reads: the model's elements without their properties. */
    private Object modelContent(Request r) {
        JsonObject model = find(models, "mFileName", r.path.substring("/models/".length()));
        if (model == null) {
            return Reply.text(404, "Not found: " + r.path);
        }
        JsonArray elements = new JsonArray();
        for (JsonElement e : model.getAsJsonArray("elements")) {
            JsonObject element = e.getAsJsonObject().deepCopy();
            element.remove("props");
            elements.add(element);
        }
        return Reply.json(200, GSON.toJson(obj("name", model.get("pName"), "floor", model.get("floorName"), "elements", elements)));
    }

    /** The element's properties as JSON text in data.mp ("" when it has none), or the text null for no such element. */
    private Object property(Request r) {
        for (JsonElement m : models) {
            JsonObject element = find(m.getAsJsonObject().getAsJsonArray("elements"), "eid", r.param("eid"));
            if (element != null) {
                return obj("data", obj("mp", element.has("props") ? GSON.toJson(element.get("props")) : ""));
            }
        }
        return "null";
    }

    // ---------------------------------------------------------------- state helpers

    private JsonObject user(int uid) {
        return find(users, "uid", String.valueOf(uid));
    }

    private String name(int uid) {
        return user(uid) == null ? "" : str(user(uid), "name");
    }

    private JsonObject site(int id) {
        return find(sites, "ID", String.valueOf(id));
    }

    private JsonObject stepDef(int code) {
        return find(stepDefs, "code", String.valueOf(code));
    }

    /** The step's option (needChoosePerson, defaultAccept, processor_id; -1: no form); null on the last step. */
    private JsonObject option(int code) {
        return stepDef(code).getAsJsonObject("option");
    }

    private JsonObject group(JsonObject task) {
        return find(groups, "groupId", str(task, "groupId"));
    }

    private JsonObject flow(JsonObject task) {
        return find(flows, "id", str(group(task), "flowId"));
    }

    private static JsonObject flowStep(JsonObject flow, String id) {
        return find(flow.getAsJsonArray("steps"), "ID", id);
    }

    /** A document that is a file, not a folder. */
    private JsonObject document(String fileID) {
        JsonObject doc = find(documents, "fileID", fileID);
        return doc == null || "fold".equals(str(doc, "fileType")) ? null : doc;
    }

    /** The project's people, each once, optionally only those in a role. */
    private List<JsonObject> members(String pid, String role) {
        List<JsonObject> found = new ArrayList<>();
        JsonObject project = find(projects, "pid", pid);
        for (JsonElement e : project == null ? new JsonArray() : project.getAsJsonArray("members")) {
            JsonObject user = find(users, "uid", str(e.getAsJsonObject(), "uid"));
            if ((role == null || role.equals(str(e.getAsJsonObject(), "role"))) && !found.contains(user)) {
                found.add(user);
            }
        }
        return found;
    }

    private static JsonObject result(boolean success, String message) {
        return obj("success", success, "message", message);
    }

    private static JsonObject result(boolean success, String message, JsonElement data) {
        return obj("success", success, "message", message, "data", data);
    }

    private static JsonObject processResult(boolean success, String mes) {
        return obj("success", success, "mes", mes);
    }

    /** A ResponseBean: the items as data. */
    private static JsonObject list(Iterable<? extends JsonElement> items) {
        JsonArray data = new JsonArray();
        for (JsonElement e : items) {
            data.add(e);
        }
        return result(true, "", data);
    }

    private static JsonObject files() {
        return obj("pics", new JsonArray(), "others", new JsonArray());
    }

    private static Reply file(String path, byte[] data) {
        String type = URLConnection.guessContentTypeFromName(path);
        return data == null ? Reply.text(404, "Not found: " + path) : new Reply(200, type == null ? "application/octet-stream" : type, data);
    }

    private static Reply page(String title, CharSequence body) {
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>"
                + esc(title) + "</h3>" + body + "</body></html>");
    }

    /** Stored bytes: base64 for binary data, else the text content. */
    private static byte[] bytes(JsonObject o) {
        return o.has("base64") ? Base64.getDecoder().decode(str(o, "base64")) : str(o, "content").getBytes(StandardCharsets.UTF_8);
    }

    /** A JSON object from key/value pairs; values that are not JSON yet go through Gson (null stays null). */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.add((String) pairs[i], pairs[i + 1] instanceof JsonElement ? (JsonElement) pairs[i + 1] : GSON.toJsonTree(pairs[i + 1]));
        }
        return o;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String key : keys) {
            o.add(key, from.get(key));
        }
        return o;
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        List<JsonObject> found = filter(list, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<JsonObject> filter(JsonArray list, String key, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : list) {
            if (value != null && value.equals(str(e.getAsJsonObject(), key))) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    private static List<JsonObject> sortBy(List<JsonObject> list, String key, boolean latestFirst) {
        Comparator<JsonObject> order = Comparator.comparing((JsonObject o) -> str(o, key));
        list.sort(latestFirst ? order.reversed() : order);
        return list;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int num(JsonObject o, String key) {
        String value = str(o, key);
        return value == null ? 0 : (int) Double.parseDouble(value);
    }

    /** Lenient JSON, as the app also sends single-quoted names and values. */
    static JsonObject parse(String text) {
        JsonReader reader = new JsonReader(new StringReader(text));
        reader.setLenient(true);
        return GSON.fromJson(reader, JsonObject.class);
    }

    private static String now() {
        return new SimpleDateFormat(TIME).format(new Date());
    }

    /** The time in the server's format, read with the first pattern that fits; null when none does. */
    private static String convert(String time, String... patterns) {
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(TIME).format(new SimpleDateFormat(pattern).parse(time));
            } catch (ParseException | RuntimeException e) {
                // try the next pattern
            }
        }
        return null;
    }

    private static String extension(String name) {
        return name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US) : "";
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
