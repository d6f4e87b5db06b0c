/*
 * Stands in for the app's API server: the endpoints its callers use, each a JSON-in, JSON-out
 * handler, over state kept in memory and seeded from seed.json (stations, programmes, goods).
 * Answers carry status (1 done, -2 refused), msg and data.
 */
package apiserver;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in plain collections. Users, posts, fans and pictures are only ever added, never
 * removed, so ids taken from size() + 1 stay unique and start at 1.
 */
class Radio {

	/**
	 * The prefix of every stored picture URL; ApiServer serves the path after the host out of
	 * pictures.
	 */
	static final String FILE_HOST = "http://file.radio.example/";

	/** An uploaded picture or a served page. */
	static class Content {
		final byte[] bytes;
		final String type;

		Content(byte[] bytes, String type) {
			this.bytes = bytes;
			this.type = type;
		}
	}

	/**
	 * follows holds uids, stations holds category ids, collected holds post ids, and checkins
	 * holds program_id@yyyy-MM-dd keys. Linked sets keep insertion order, which the followed list
	 * reflects.
	 */
	static class User {
		/**
		 * No endpoint here sets avatar, checkName or checkType, so every person JSON carries an
		 * empty avatar, an empty check_name and check_type 0.
		 */
		String uid, phone, password, name, token, lastActivity, avatar = "", checkName = "";
		int checkType, coins;
		final Set<String> follows = new LinkedHashSet<String>(), stations = new LinkedHashSet<String>(),
				collected = new LinkedHashSet<String>(), checkins = new LinkedHashSet<String>();
		JSONObject address, certification;
	}

	static class Reply {
		final String uid, content, time;

		/**
		 * The time is taken at construction, at minute precision in the server's local time.
		 */
		Reply(String uid, String content) {
			this.uid = uid;
			this.content = content;
			this.time = now();
		}
	}

	static class Post {
		String id, uid, content, time;
		int views;
		final List<String> pics = new ArrayList<String>();
		final List<Reply> replies = new ArrayList<Reply>();
	}

	static class Fan {
		String id, uid, title, about, start, end, pic;
		final List<Reply> replies = new ArrayList<Reply>();
	}

	/**
	 * Reuses Reply's uid as the sender; to is the receiver's uid.
	 */
	static class Message extends Reply {
		final String to;

		Message(String from, String to, String content) {
			super(from, content);
			this.to = to;
		}
	}

	/**
	 * The only exception that call turns into a status -2 answer carrying its message; any other
	 * exception becomes a 500 in ApiServer.
	 */
	static class Refused extends Exception {
		Refused(String msg) {
			super(msg);
		}
	}

	interface Endpoint {
		JSONObject answer(JSONObject in, Map<String, Content> files) throws Exception;
	}

	private final JSONObject seed;
	/**
	 * Supplies both the six-digit SMS codes and the 128-bit tokens.
	 */
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	/**
	 * Maps a phone to its last pending code. A new request overwrites it, and a successful sign-up
	 * removes it.
	 */
	private final Map<String, String> codes = new HashMap<String, String>();
	/**
	 * Keyed by uid. Insertion order fixes the scan order of byPhone and of the favourite count in
	 * post.
	 */
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final List<Post> posts = new ArrayList<Post>();
	private final List<Fan> fans = new ArrayList<Fan>();
	private final List<Message> messages = new ArrayList<Message>();
	private final List<JSONObject> redemptions = new ArrayList<JSONObject>();
	/**
	 * Keyed by upload/N plus the extension, which is the path ApiServer receives after the host.
	 */
	private final Map<String, Content> pictures = new HashMap<String, Content>();

	Radio() throws IOException, JSONException {
		// seed.json is loaded as a resource next to this class; if it is missing, the constructor
		// throws.
		try (InputStream in = Radio.class.getResourceAsStream("seed.json")) {
			seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		// Only these paths are answered; any other path makes call return null, which ApiServer
		// turns into a 404.
		endpoints.put("/sign/code.html", this::code);
		endpoints.put("/sign/up.html", this::signUp);
		endpoints.put("/sign/in.html", this::signIn);
		endpoints.put("/program/index", this::stations);
		endpoints.put("/program/indexbycategory", this::favouriteStations);
		endpoints.put("/program/view", this::programmes);
		endpoints.put("/program/viewbynow", this::onAir);
		endpoints.put("/program/checkin", this::checkin);
		endpoints.put("/program/fav", this::favStation);
		endpoints.put("/quan/index", this::posts);
		endpoints.put("/quan/add", this::addPost);
		endpoints.put("/quan/view", this::viewPost);
		endpoints.put("/quan/reply", this::replyPost);
		endpoints.put("/user/favquan", this::collectPost);
		endpoints.put("/user/userhome", this::userHome);
		endpoints.put("/user/follow", this::follow);
		endpoints.put("/user/fllowerlist", this::followed);
		endpoints.put("/user/usermsg", this::chat);
		endpoints.put("/user/sendmsg", this::sendMessage);
		endpoints.put("/user/address", this::address);
		endpoints.put("/user/zbcheck", this::certify);
		endpoints.put("/fans/index", this::fanActivities);
		endpoints.put("/fans/add", this::addFanActivity);
		endpoints.put("/fans/view", this::viewFanActivity);
		endpoints.put("/fans/reply", this::replyFanActivity);
		endpoints.put("/prize/goodslist", this::goods);
		endpoints.put("/prize/goodspost", this::redeem);
	}

	/** The answer to a post on this path, or null when no endpoint has it. */
	JSONObject call(String path, JSONObject in, Map<String, Content> files) throws JSONException {
		Endpoint endpoint = endpoints.get(path);
		if (endpoint == null)
			return null;
		try {
			// in is null when alldata did not decode, so the request is refused before any
			// endpoint reads it.
			if (in == null)
				throw new Refused("请求数据无效");
			return endpoint.answer(in, files);
		} catch (Refused e) {
			return new JSONObject().put("status", -2).put("msg", e.getMessage()).put("data", new JSONObject());
		} catch (Exception e) {
			// Wrapping keeps checked failures, such as a JSONException from malformed seed data,
			// out of call's signature; ApiServer reports them as a 500.
			throw new IllegalStateException(e);
		}
	}

	Content agreement() throws JSONException {
		return new Content(seed.getString("agreement").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
	}

	Content picture(String path) {
		return pictures.get(path);
	}

	// sign

	private JSONObject code(JSONObject in, Map<String, Content> files) throws Exception {
		String phone = in.optString("phone");
		// Exactly 11 digits starting with 1: 13800000000 passes, and 23800000000 or a 10-digit
		// number fails.
		if (!phone.matches("1\\d{10}"))
			throw new Refused("请输入正确的手机号码");
		if (byPhone(phone) != null)
			throw new Refused("该手机号已注册");
		// %06d keeps leading zeros, so nextInt returning 4821 gives 004821.
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		// The system property makes the code readable through ApiServer.lastCode from any class
		// loader.
		System.setProperty("apiserver.sms." + phone, code);
		System.out.println("SMS stand-in: code " + code + " for " + phone);
		return ok("验证码已发送", null);
	}

	private JSONObject signUp(JSONObject in, Map<String, Content> files) throws Exception {
		String phone = in.optString("phone"), code = in.optString("validation_code");
		if (phone.isEmpty() || in.optString("password").isEmpty() || in.optString("nikename").isEmpty())
			throw new Refused("请填写完整的注册信息");
		if (byPhone(phone) != null)
			throw new Refused("该手机号已注册");
		// Only the most recent code sent to this phone is accepted; an earlier code that was
		// overwritten fails.
		if (code.isEmpty() || !code.equals(codes.get(phone)))
			throw new Refused("验证码错误");
		// Removing the code makes it single-use.
		codes.remove(phone);
		User u = new User();
		// The first user gets uid "1", the next "2", and so on.
		u.uid = String.valueOf(users.size() + 1);
		u.phone = phone;
		u.password = in.optString("password");
		u.name = in.optString("nikename");
		// 128 random bits printed as 32 hex digits, zero-padded on the left.
		u.token = String.format("%032x", new BigInteger(128, random));
		u.lastActivity = now();
		users.put(u.uid, u);
		return ok("注册成功", account(u));
	}

	private JSONObject signIn(JSONObject in, Map<String, Content> files) throws Exception {
		User u = byPhone(in.optString("phone"));
		// An unknown phone and a wrong password get the same refusal.
		if (u == null || !u.password.equals(in.optString("password")))
			throw new Refused("手机号或密码错误");
		u.lastActivity = now();
		return ok("登录成功", account(u));
	}

	// program

	private JSONObject stations(JSONObject in, Map<String, Content> files) throws Exception {
		// The result is ignored, but a caller that sends a uid with a wrong token is still
		// refused.
		user(in, false);
		return ok("", list(stations(s -> true)));
	}

	private JSONObject favouriteStations(JSONObject in, Map<String, Content> files) throws Exception {
		User u = user(in, true);
		return ok("", list(stations(s -> u.stations.contains(s.optString("category_id")))));
	}

	private JSONObject programmes(JSONObject in, Map<String, Content> files) throws Exception {
		user(in, false);
		// station refuses an unknown id, so a missing station never reaches getJSONArray.
		return ok("", list(station(in.optString("category_id")).getJSONArray("programs")));
	}

	private JSONObject onAir(JSONObject in, Map<String, Content> files) throws Exception {
		User u = user(in, false);
		String id = in.optString("id");
		JSONArray programs = station(id).getJSONArray("programs"), now = new JSONArray();
		Calendar c = Calendar.getInstance();
		// Zero-padded HH:mm strings compare in time order. At 08:30, a programme from 08:00 to
		// 09:00 matches because "08:00" <= "08:30" < "09:00". A programme that crosses midnight,
		// such as 23:00 to 01:00, never matches.
		String time = String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
		int checkedIn = 0;
		for (int i = 0; i < programs.length(); i++) {
			JSONObject p = programs.getJSONObject(i);
			if (p.getString("start_date").compareTo(time) <= 0 && time.compareTo(p.getString("end_date")) < 0) {
				now.put(p);
				// u is null for a guest, who always gets is_checkin 0.
				if (u != null && u.checkins.contains(p.getString("program_id") + "@" + today()))
					checkedIn = 1;
			}
		}
		// is_fav and is_checkin sit beside list in the same data object.
		return ok("", list(now).put("is_fav", u != null && u.stations.contains(id) ? 1 : 0).put("is_checkin", checkedIn));
	}

	private JSONObject checkin(JSONObject in, Map<String, Content> files) throws Exception {
		User u = user(in, true);
		// add returns false for a programme already checked into today, so the refusal comes
		// before any coins are added. programme refuses an unknown id.
		if (!u.checkins.add(programme(in.optString("id")).getString("program_id") + "@" + today()))
			throw new Refused("今天已经签到过这个节目了");
		u.coins += seed.getInt("checkin_coins");
		return ok("签到成功，获得" + seed.getInt("checkin_coins") + "音币", new JSONObject().put("coin_num", String.valueOf(u.coins)));
	}

	private JSONObject favStation(JSONObject in, Map<String, Content> files) throws Exception {
		User u = user(in, true);
		String id = in.optString("category_id");
		station(id);
		if (!u.stations.add(id))
			throw new Refused("已经收藏过这个电台了");
		return ok("收藏成功", null);
	}

	// quan

	private JSONObject posts(JSONObject in, Map<String, Content> files) throws Exception {
		int type = in.optInt("quan_type");
		String touid = in.optString("touid");
		// Login is needed only for one's own feeds (type 1 for followed authors, type 2 for
		// collected posts). A touid overrides the type and allows guests.
		User u = user(in, type != 0 && touid.isEmpty());
		List<JSONObject> list = new ArrayList<JSONObject>();
		// Posts are appended in creation order, so the reversed copy puts the newest first.
		for (Post p : newestFirst(posts)) {
			boolean shown = !touid.isEmpty() ? p.uid.equals(touid)
					: type == 1 ? u.follows.contains(p.uid)
					: type == 2 ? u.collected.contains(p.id) : true;
			if (shown)
				list.add(post(p));
		}
		return ok("", list(page(list, in)));
	}

	private JSONObject addPost(JSONObject in, Map<String, Content> files) throws Exception {
		User u = user(in, true);
		if (in.optString("content").trim().isEmpty())
			throw new Refused("请输入内容");
		Post p = new Post();
		p.id = String.valueOf(posts.size() + 1);
		p.uid = u.uid;
		p.content = in.optString("content");
		p.time = now();
		List<String> names = new ArrayList<String>(files.keySet());
		// Only files named pic[N] are kept. They are sorted by the number, so pic[10] comes after
		// pic[2] rather than between pic[1] and pic[2].
		names.removeIf(name -> !name.matches("pic\\[\\d+]"));
		names.sort(Comparator.comparingInt(name -> Integer.parseInt(name.replaceAll("\\D", ""))));
		for (String name : names)
			p.pics.add(store(files.get(name)));
		posts.add(p);
		return ok("发表成功", post(p));
	}

	private JSONObject viewPost(JSONObject in, Map<String, Content> files) throws Exception {
		user(in, false);
		Post p = post(in.optString("quan_id"));
		// Every view counts, including the author's and guests'.
		p.views++;
		return ok("", list(page(replies(newestFirst(p.replies)), in)).put("info", post(p)));
	}

	private JSONObject replyPost(JSONObject in, Map<String, Content> files) throws Exception {
		User u = user(in, true);
		Post p = post(in.optString("quan_id"));
		p.replies.add(new Reply(u.uid, content(in)));
		return ok("回复成功", null);
	}

	// user

	private JSONObject collectPost(JSONObject in, Map<String, Content> files) throws Exception {
		User u = user(in, true);
		Post p = post(in.optString("id"));
		// Toggles the collection: a post already collected is removed, otherwise it is added.
		if (u.collected.remove(p.id))
			return ok("取消收藏", null);
		u.collected.add(p.id);
		return ok("收藏成功", null);
	}

	/** Someone's home; one's own also holds one's delivery address (consignee, contact_number, address) and certification request. */
	private JSONObject userHome(JSONObject in, Map<String, Content> files) throws Exception {
		// me is null for a guest; u is the user whose home is shown.
		User me = user(in, false), u = other(in.optString("id"));
		JSONObject home = person(u).put("coin_num", String.valueOf(u.coins)).put("last_activity_ymd", u.lastActivity);
		// Identity comparison is enough, because both users come from the same map.
		if (u == me && u.address != null)
			for (Iterator<String> names = u.address.keys(); names.hasNext();) {
				String name = names.next();
				home.put(name, u.address.get(name));
			}
		// putOpt skips the key while no certification request has been made.
		return ok("", u == me ? home.putOpt("zbcheck", u.certification) : home);
	}

	private JSONObject follow(JSONObject in, Map<String, Content> files) throws Exception {
		User u = user(in, true), other = other(in.optString("id"));
		if (other == u)
			throw new Refused("不能关注自己");
		if (u.follows.remove(other.uid))
			return ok("已取消关注", null);
		u.follows.add(other.uid);
		return ok("关注成功", null);
	}

	private JSONObject followed(JSONObject in, Map<String, Content> files) throws Exception {
		user(in, false);
		List<JSONObject> list = new ArrayList<JSONObject>();
		// Lists whom touid follows, in the order followed. users.get finds each one because follow
		// only adds existing uids.
		for (String id : other(in.optString("touid")).follows)
			list.add(person(users.get(id)));
		return ok("", list(page(list, in)));
	}

	private JSONObject chat(JSONObject in, Map<String, Content> files) throws Exception {
		User u = user(in, true), other = other(in.optString("id"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Message m : messages)
			if (m.uid.equals(u.uid) && m.to.equals(other.uid) || m.uid.equals(other.uid) && m.to.equals(u.uid))
				list.add(reply(m).put("display_name", users.get(m.uid).name).put("cont", m.content));
		// Pages count back from the newest message while each page stays in chronological order.
		// With 25 messages, page 1 is items 15 to 25, page 2 is 5 to 15, page 3 is 0 to 5, and
		// page 4 is empty (to is clamped to 0).
		int to = Math.max(0, list.size() - (Math.max(1, in.optInt("page", 1)) - 1) * 10);
		return ok("", list(list.subList(Math.max(0, to - 10), to)));
	}

	private JSONObject sendMessage(JSONObject in, Map<String, Content> files) throws Exception {
		User u = user(in, true), other = other(in.optString("id"));
		if (other == u)
			throw new Refused("不能给自己发消息");
		messages.add(new Message(u.uid, other.uid, content(in)));
		return ok("发送成功", null);
	}

	private JSONObject address(JSONObject in, Map<String, Content> files) throws Exception {
		User u = user(in, true);
		// The whole address is replaced, and a blank field refuses without changing the stored
		// one.
		u.address = fields(in, "收货信息不完整", "consignee", "contact_number", "address");
		return ok("提交成功", null);
	}

	private JSONObject certify(JSONObject in, Map<String, Content> files) throws Exception {
		User u = user(in, true);
		JSONObject request = fields(in, "认证信息不完整", "checkname", "checkphone", "checkreal");
		if (!request.getString("checkphone").matches("1\\d{10}"))
			throw new Refused("请输入正确的手机号码");
		// The state stays pending, since no endpoint here changes it.
		u.certification = request.put("time", now()).put("state", "pending");
		return ok("提交成功，等待审核", null);
	}

	// fans

	private JSONObject fanActivities(JSONObject in, Map<String, Content> files) throws Exception {
		user(in, false);
		String touid = in.optString("touid");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Fan f : newestFirst(fans))
			if (touid.isEmpty() || f.uid.equals(touid))
				list.add(fan(f));
		return ok("", list(page(list, in)));
	}

	private JSONObject addFanActivity(JSONObject in, Map<String, Content> files) throws Exception {
		User u = user(in, true);
		JSONObject f = fields(in, "请填写完整的活动信息", "title", "about", "time_start", "time_end");
		// Seconds are optional, so both 16- and 19-character forms pass.
		String time = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}(:\\d{2})?";
		if (!f.getString("time_start").matches(time) || !f.getString("time_end").matches(time))
			throw new Refused("时间格式不正确");
		// Strings in this fixed format compare chronologically; equal start and end times pass.
		if (f.getString("time_end").compareTo(f.getString("time_start")) < 0)
			throw new Refused("结束时间不能早于开始时间");
		Fan fan = new Fan();
		fan.id = String.valueOf(fans.size() + 1);
		fan.uid = u.uid;
		fan.title = f.getString("title");
		fan.about = f.getString("about");
		// Cutting to 16 characters drops any seconds, leaving yyyy-MM-dd HH:mm.
		fan.start = f.getString("time_start").substring(0, 16);
		fan.end = f.getString("time_end").substring(0, 16);
		// A single file part named pic becomes the activity picture; without one, fanspic is
		// empty.
		fan.pic = files.containsKey("pic") ? store(files.get("pic")) : "";
		fans.add(fan);
		return ok("发布成功", fan(fan));
	}

	private JSONObject viewFanActivity(JSONObject in, Map<String, Content> files) throws Exception {
		user(in, false);
		Fan f = fan(in.optString("fans_id"));
		return ok("", list(page(replies(newestFirst(f.replies)), in)).put("info", fan(f)));
	}

	private JSONObject replyFanActivity(JSONObject in, Map<String, Content> files) throws Exception {
		User u = user(in, true);
		fan(in.optString("fans_id")).replies.add(new Reply(u.uid, content(in)));
		return ok("回复成功", null);
	}

	// prize

	private JSONObject goods(JSONObject in, Map<String, Content> files) throws Exception {
		user(in, false);
		return ok("", list(page(jsons(seed.getJSONArray("goods")), in)));
	}

	private JSONObject redeem(JSONObject in, Map<String, Content> files) throws Exception {
		User u = user(in, true);
		JSONObject goods = null;
		// Goods ids are compared as strings; if ids repeat, the last match wins.
		for (JSONObject g : jsons(seed.getJSONArray("goods")))
			if (g.getString("goods_id").equals(in.optString("goodsid")))
				goods = g;
		if (goods == null)
			throw new Refused("商品不存在");
		int cost = goods.getInt("expend_coin_num");
		// The message gives the shortfall: with 30 coins and a cost of 50, it says 20 short.
		if (u.coins < cost)
			throw new Refused("音币不足，还差" + (cost - u.coins) + "音币");
		u.coins -= cost;
		// A user with no address yet gets no address key, because org.json's put drops a null
		// value.
		redemptions.add(new JSONObject().put("uid", u.uid).put("goods_id", goods.getString("goods_id"))
				.put("address", u.address).put("time", now()));
		return ok("兑换成功，剩余" + u.coins + "音币", new JSONObject().put("coin_num", String.valueOf(u.coins)));
	}

	// helpers

	/** The caller: none when it sends no uid and need not be known; refused when its uid and token don't match. */
	private User user(JSONObject in, boolean required) throws Refused {
		// optString gives "" for a missing uid, so an absent uid and an empty uid are treated the
		// same.
		String uid = in.optString("uid");
		if (uid.isEmpty() && !required)
			return null;
		if (uid.isEmpty())
			throw new Refused("请先登录");
		User u = users.get(uid);
		// An unknown uid and a wrong token get the same refusal.
		if (u == null || !u.token.equals(in.optString("token")))
			throw new Refused("登录已失效，请重新登录");
		// Every authenticated call refreshes the activity time shown on the user's home.
		u.lastActivity = now();
		return u;
	}

	private User other(String id) throws Refused {
		User u = users.get(id);
		if (u == null)
			throw new Refused("用户不存在");
		return u;
	}

	private User byPhone(String phone) {
		// A linear scan over users in sign-up order.
		for (User u : users.values())
			if (u.phone.equals(phone))
				return u;
		return null;
	}

	private JSONObject account(User u) throws JSONException {
		return person(u).put("uid", u.uid).put("token", u.token).put("phone", u.phone);
	}

	private JSONObject person(User u) throws JSONException {
		return new JSONObject().put("user_id", u.uid).put("display_name", u.name).put("avatar", u.avatar)
				.put("check_type", String.valueOf(u.checkType)).put("check_name", u.checkName);
	}

	/**
	 * Copies only four fields, so station lists leave out the programmes.
	 */
	private List<JSONObject> stations(Predicate<JSONObject> which) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject s : jsons(seed.getJSONArray("stations")))
			if (which.test(s))
				list.add(new JSONObject().put("category_id", s.getString("category_id")).put("name", s.getString("name"))
						.put("pic", s.getString("pic")).put("url", s.getString("url")));
		return list;
	}

	private JSONObject station(String id) throws Exception {
		for (JSONObject s : jsons(seed.getJSONArray("stations")))
			if (s.getString("category_id").equals(id))
				return s;
		throw new Refused("电台不存在");
	}

	private JSONObject programme(String id) throws Exception {
		for (JSONObject s : jsons(seed.getJSONArray("stations")))
			for (JSONObject p : jsons(s.getJSONArray("programs")))
				if (p.getString("program_id").equals(id))
					return p;
		throw new Refused("节目不存在");
	}

	private Post post(String id) throws Refused {
		for (Post p : posts)
			if (p.id.equals(id))
				return p;
		throw new Refused("圈贴不存在");
	}

	private JSONObject post(Post p) throws JSONException {
		// The author lookup succeeds because posts are created only by signed-in users.
		User a = users.get(p.uid);
		int favs = 0;
		// The favourite count is recomputed by scanning every user on each call.
		for (User u : users.values())
			favs += u.collected.contains(p.id) ? 1 : 0;
		return new JSONObject().put("quan_id", p.id).put("user_id", a.uid).put("user_name", a.name).put("avatar", a.avatar)
				.put("check_type", String.valueOf(a.checkType)).put("content", p.content).put("create_date", p.time)
				.put("view_num", String.valueOf(p.views)).put("reply_num", String.valueOf(p.replies.size()))
				.put("fav_num", String.valueOf(favs)).put("pic_144", new JSONArray(p.pics));
	}

	private Fan fan(String id) throws Refused {
		for (Fan f : fans)
			if (f.id.equals(id))
				return f;
		throw new Refused("活动不存在");
	}

	private JSONObject fan(Fan f) throws JSONException {
		return new JSONObject().put("fans_id", f.id).put("user_id", f.uid).put("avatar", users.get(f.uid).avatar)
				.put("title", f.title).put("about", f.about).put("time_start_ymd", f.start).put("time_end_ymd", f.end)
				.put("fanspic", f.pic);
	}

	private JSONObject reply(Reply r) throws JSONException {
		User a = users.get(r.uid);
		return new JSONObject().put("user_id", a.uid).put("user_name", a.name).put("avatar", a.avatar)
				.put("check_type", String.valueOf(a.checkType)).put("content", r.content).put("time", r.time);
	}

	private List<JSONObject> replies(List<? extends Reply> replies) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Reply r : replies)
			list.add(reply(r));
		return list;
	}

	/** Stores an uploaded picture and answers its URL on the file host (any file.* host serves the same path). */
	private String store(Content picture) {
		// Gives upload/1.jpg, upload/2.png and so on. Any type ending in png gets .png and
		// everything else gets .jpg, while GET answers with the upload's own type.
		String path = "upload/" + (pictures.size() + 1) + (picture.type.endsWith("png") ? ".png" : ".jpg");
		pictures.put(path, picture);
		return FILE_HOST + path;
	}

	private static String content(JSONObject in) throws Refused {
		String content = in.optString("content");
		if (content.trim().isEmpty())
			throw new Refused("请输入内容");
		return content;
	}

	private static JSONObject fields(JSONObject in, String refusal, String... names) throws Exception {
		JSONObject out = new JSONObject();
		for (String name : names) {
			// Whitespace-only values refuse; accepted values are stored untrimmed.
			if (in.optString(name).trim().isEmpty())
				throw new Refused(refusal);
			out.put(name, in.optString(name));
		}
		return out;
	}

	private static List<JSONObject> jsons(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++)
			list.add(array.getJSONObject(i));
		return list;
	}

	private static <T> List<T> newestFirst(List<T> list) {
		// Reverses a copy, so the stored list keeps its creation order.
		List<T> copy = new ArrayList<T>(list);
		Collections.reverse(copy);
		return copy;
	}

	/** Page "page" (from 1) of ten. */
	private static <T> List<T> page(List<T> list, JSONObject in) {
		// A page below 1 counts as 1. With 25 items, page 3 is items 20 to 25, and a page past the
		// end is empty.
		int from = Math.min(list.size(), (Math.max(1, in.optInt("page", 1)) - 1) * 10);
		return list.subList(from, Math.min(list.size(), from + 10));
	}

	private static JSONObject list(List<?> items) throws JSONException {
		return list(new JSONArray(items));
	}

	private static JSONObject list(JSONArray items) throws JSONException {
		return new JSONObject().put("list", items);
	}

	private static JSONObject ok(String msg, JSONObject data) throws JSONException {
		// A null data becomes an empty object, so every answer carries a data key.
		return new JSONObject().put("status", 1).put("msg", msg).put("data", data == null ? new JSONObject() : data);
	}

	private static String now() {
		// Minute precision in the server's local time zone; today relies on the first ten
		// characters being the date.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private static String today() {
		return now().substring(0, 10);
	}
}
