/*
 * Stand-in for the platform's account web pages: account.stw on www-eu01.camservice.example (sign-up:
 * AccountSetup's id check, e-mail check and register) and on cloud.example (FindAccount's find id and reset
 * password), Auth.stw?cmd=getToken and cmm/loginCountDelete.do on www-eu01.videohub.example (LoginManager).
 * It answers the plain words and the token JSON that those screens read, from stubs/data accounts (and the
 * installations' XMPP accounts, which the platform's login takes as well). A new account and a reset password
 * are written back to accounts; the e-mails the service would send go to mails (to, subject, text).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

public final class AccountWeb {

	private static final Pattern EMAIL = Pattern.compile("[\\w.%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+");

	private AccountWeb() {
	}

	static void start() throws Exception {
		Web.https("www-eu01.camservice.example", 443, "/web/account.stw", AccountWeb::account);
		Web.https("cloud.example", 443, "/web/account.stw", AccountWeb::account);
		Web.https("www-eu01.videohub.example", 443, "/web/Auth.stw", AccountWeb::token);
		Web.https("www-eu01.videohub.example", 443, "/web/cmm/loginCountDelete.do", AccountWeb::loginCount);
	}

	private static void account(HttpExchange exchange) throws IOException {
		Map<String, String> p = Web.params(exchange);
		String answer;
		synchronized (Table.LOCK) {
			answer = account(String.valueOf(p.get("action")), p);
		}
		Web.reply(exchange, answer == null ? 400 : 200, "text/plain; charset=UTF-8", answer == null ? "unknown action" : answer);
	}

	private static String account(String action, Map<String, String> p) throws IOException {
		Table accounts = Table.load("accounts");
		String id = p.get("username");
		String mail = p.get("mail");
		switch (action) {
		case "check":
			// OK: free; NOK: taken; CHKEMAIL: not an e-mail address
			if (id != null) {
				return accounts.find("id", id) == null ? "OK" : "NOK";
			}
			return !EMAIL.matcher(String.valueOf(mail)).matches() ? "CHKEMAIL" : emailOf(accounts, mail) == null ? "OK" : "NOK";
		case "new":
			if (!EMAIL.matcher(String.valueOf(mail)).matches()) {
				return "CHKEMAIL";
			}
			if (id == null || id.isEmpty() || accounts.find("id", id) != null || emailOf(accounts, mail) != null
					|| p.get("password") == null || !p.get("password").equals(p.get("chkPW"))) {
				return "NOK";
			}
			accounts.add(id, p.get("password"), p.get("name"), mail);
			accounts.save();
			return "OK";
		case "findname": {
			Map<String, String> account = emailOf(accounts, mail);
			if (account == null) {
				return "FINDUSER";
			}
			send(account.get("email"), "Your ID", "The ID of your account is " + account.get("id") + ".");
			return "OK";
		}
		case "findpw": {
			Map<String, String> account = accounts.find("id", id);
			if (account == null || !account.get("email").equalsIgnoreCase(String.valueOf(mail))) {
				return "FINDPW";
			}
			account.put("password", newPassword());
			accounts.save();
			send(account.get("email"), "Your new password", "The new password of " + id + " is " + account.get("password") + ".");
			return "OK";
		}
		default:
			return null;
		}
	}

	/** Auth.stw?cmd=getToken: a token, valid for an hour, for a known account's id and password. */
	private static void token(HttpExchange exchange) throws IOException {
		Map<String, String> p = Web.params(exchange);
		if (!"getToken".equals(p.get("cmd"))) {
			Web.reply(exchange, 400, "text/plain", "unknown cmd");
		} else if (!known(p.get("userid"), p.get("userpw"))) {
			Web.reply(exchange, 401, "application/json", "{\"error\":\"wrong id or password\"}");
		} else {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			String expires = format.format(new Date(System.currentTimeMillis() + 3600000L));
			Web.reply(exchange, 200, "application/json", "{\"accessToken\":\"" + UUID.randomUUID() + "\",\"expireTime\":\"" + expires + "\"}");
		}
	}

	/** cmm/loginCountDelete.do: clears a known account's count of failed web logins (this stand-in keeps none). */
	private static void loginCount(HttpExchange exchange) throws IOException {
		String id = Web.params(exchange).get("username");
		boolean known = Table.load("accounts").find("id", id) != null || Table.load("installations").find("xmppUser", id) != null;
		Web.reply(exchange, known ? 200 : 404, "text/plain", known ? "OK" : "NOK");
	}

	/** An account's, or an installation's XMPP account's, id and password. */
	private static boolean known(String id, String password) throws IOException {
		Map<String, String> account = Table.load("accounts").find("id", id);
		if (account != null) {
			return account.get("password").equals(password);
		}
		Map<String, String> installation = Table.load("installations").find("xmppUser", id);
		return installation != null && installation.get("xmppPassword").equals(password);
	}

	private static Map<String, String> emailOf(Table accounts, String mail) {
		for (Map<String, String> account : accounts.rows) {
			if (account.get("email").equalsIgnoreCase(String.valueOf(mail).trim())) {
				return account;
			}
		}
		return null;
	}

	private static String newPassword() {
		String letters = "abcdefghjkmnpqrstuvwxyz23456789";
		SecureRandom random = new SecureRandom();
		StringBuilder password = new StringBuilder("Rs");
		for (int i = 0; i < 9; i++) {
			password.append(letters.charAt(random.nextInt(letters.length())));
		}
		return password.toString();
	}

	/** The service's e-mail, kept in the mails table. */
	private static void send(String to, String subject, String text) throws IOException {
		Table mails = Table.load("mails");
		mails.add(to, subject, text);
		mails.save();
	}
}
