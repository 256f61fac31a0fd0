package plain;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Plain stand-in for the Facebook sign-in service, which is not rebuilt here. It keeps its users,
 * friends, scores, gift requests and invites in memory and answers from that state and from the
 * calls made to it. Answers come later, on the service's own thread, as the real service's do. A
 * call made while the service is offline, or a login without a user, answers null.
 */
public final class FacebookService {
	public interface Answer<T> {
		void answer(T value);
	}

	private static FacebookService instance = new FacebookService();

	public static FacebookService get() {
		return instance;
	}

	/** Starts the service anew, with its first users and nothing else; a test's own call. */
	public static void reset() {
		instance = new FacebookService();
	}

	/** Whether the service can be reached. */
	public volatile boolean online = true;
	/** The account the person signs in with at the next login; null cancels the login. */
	public volatile String account = "100001";

	private final Map<String, String> names = new LinkedHashMap<String, String>();
	private final Map<String, Integer> scores = new HashMap<String, Integer>();
	private final Map<String, List<String>> achievements = new HashMap<String, List<String>>();
	/** Open requests: {request id, recipient, sender or null for the app's own gift, text}. */
	private final List<String[]> requests = new ArrayList<String[]>();
	private final List<String> invites = new ArrayList<String>();
	private final List<String> posts = new ArrayList<String>();
	private final List<File> pictures = new ArrayList<File>();
	private final ExecutorService service = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "FacebookService");
		thread.setDaemon(true);
		return thread;
	});
	private String user;
	private int nextRequest;

	private FacebookService() {
		String[] people = {"Alice", "Bob", "Carol", "Dave", "Erin", "Frank"};
		for (int i = 0; i < people.length; i++) {
			String id = String.valueOf(100001 + i);
			names.put(id, people[i]);
			request(id, null, "500");
		}
		scores.put("100002", 12000);
		scores.put("100003", 8000);
		achievements.put("100002", list("first_monster"));
		achievements.put("100003", list("first_monster", "combo_master"));
	}

	private static List<String> list(String... items) {
		List<String> list = new ArrayList<String>();
		for (String item : items) list.add(item);
		return list;
	}

	private void request(String to, String from, String text) {
		requests.add(new String[] {"r" + (++nextRequest), to, from, text});
	}

	/** Answers on the service's thread: the value that the call makes, or null when offline or signed out. */
	private <T> void later(final Answer<T> answer, final java.util.function.Supplier<T> call, final boolean needsUser) {
		service.execute(() -> answer.answer(online && (user != null || !needsUser) ? call.get() : null));
	}

	public void login(Answer<String> answer) {
		later(answer, () -> user = account, false);
	}

	public void logout(Runnable done) {
		service.execute(() -> {
			user = null;
			done.run();
		});
	}

	public void clear() {
		synchronized (pictures) {
			for (File picture : pictures) picture.delete();
			pictures.clear();
		}
	}

	public void postBestScore(int bestScore) {
		service.execute(() -> posts.add(user + " has a new best score: " + bestScore));
	}

	public void getFriends(Answer<List<String[]>> answer) {
		later(answer, () -> {
			List<String[]> friends = new ArrayList<String[]>();
			for (String id : names.keySet()) if (!id.equals(user)) friends.add(new String[] {id, names.get(id)});
			return friends;
		}, true);
	}

	public void getScores(Answer<List<String[]>> answer) {
		later(answer, () -> {
			List<String[]> list = new ArrayList<String[]>();
			for (String id : names.keySet())
				if (scores.containsKey(id)) list.add(new String[] {id, names.get(id), String.valueOf(scores.get(id))});
			return list;
		}, true);
	}

	public void setScore(int score, Answer<Boolean> answer) {
		later(answer, () -> {
			scores.put(user, score);
			return true;
		}, true);
	}

	public void getAchievements(String userId, Answer<List<String>> answer) {
		later(answer, () -> achievements.containsKey(userId) ? new ArrayList<String>(achievements.get(userId)) : new ArrayList<String>(), true);
	}

	public void sendInvite(String friendId, Answer<String> answer) {
		later(answer, () -> invites.add(user + ">" + friendId) ? friendId : null, true);
	}

	public void sendGift(String friendId, Answer<String> answer) {
		later(answer, () -> {
			request(friendId, user, names.get(user));
			return friendId;
		}, true);
	}

	/** The open requests to the signed-in user, each as {sender or null, text, request id}. */
	public void getGifts(Answer<List<String[]>> answer) {
		later(answer, () -> {
			List<String[]> gifts = new ArrayList<String[]>();
			for (String[] r : requests) if (r[1].equals(user)) gifts.add(new String[] {r[2], r[3], r[0]});
			return gifts;
		}, true);
	}

	public void acceptGifts(List<String[]> gifts, Answer<List<String[]>> answer) {
		later(answer, () -> {
			for (String[] gift : gifts) requests.removeIf(r -> r[0].equals(gift[2]) && r[1].equals(user));
			return gifts;
		}, true);
	}

	/** A user's picture, as a local image file in the folder given: one solid square of the user's own colour. */
	public String getPicture(String userId, File folder) throws IOException {
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(new Color(Color.HSBtoRGB((userId.hashCode() % 360) / 360f, 0.6f, 0.9f)));
		g.fillRect(0, 0, 100, 100);
		g.dispose();
		File file = new File(folder, "picture-" + userId + ".png");
		ImageIO.write(image, "png", file);
		synchronized (pictures) {
			pictures.add(file);
		}
		return file.getAbsolutePath();
	}
}
