/*
 * Part of the stand-in server (see StandInServer): accounts, access codes sent to the outbox, the
 * session (/login, /logout), the public name and the e-mails a logged-in user sends.
 */
package com.teltevio.stubs.server;

import com.teltevio.stubs.server.StandInServer.Account;
import com.teltevio.stubs.server.StandInServer.Reply;
import com.teltevio.stubs.server.StandInServer.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

class AccountPart {

	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	private static final String AUTHENTICATION_FAILED = "AuthenticationException";

	private final StandInServer _server;

	AccountPart(StandInServer server) {
		_server = server;
		server.handle("/webapi/register_account", this::register);
		server.handle("/webapi/authenticate", this::authenticate);
		server.handle("/webapi/send_access_code", this::sendAccessCode);
		server.handle("/login", this::login);
		server.handle("/logout", this::logout);
		server.handle("/swebapi/get_account_info", this::getAccountInfo);
		server.handle("/swebapi/save_public_name", this::savePublicName);
		server.handle("/swebapi/email_recipe.html", this::emailRecipe);
	}

	private Reply register(Request request) throws Exception {
		String email = request.param("email");
		if (!EMAIL.matcher(email).matches()) {
			return invalidField("email", "Invalid e-mail address");
		}
		if (_server.account(email) != null) {
			return failure("email_already_registered");
		}
		Account account = new Account(email, _server.newAccessCode(), email.substring(0, email.indexOf('@')));
		_server.accounts().put(email.toLowerCase(), account);
		mailAccessCode(account);
		return success();
	}

	/** Checks the e-mail and access code; the session is opened by /login. */
	private Reply authenticate(Request request) {
		return knows(request) ? success() : failure(AUTHENTICATION_FAILED);
	}

	private Reply sendAccessCode(Request request) throws Exception {
		Account account = _server.account(request.param("email"));
		if (account == null) {
			return failure(AUTHENTICATION_FAILED);
		}
		mailAccessCode(account);
		return success();
	}

	private Reply login(Request request) {
		if (!knows(request)) {
			return failure(AUTHENTICATION_FAILED);
		}
		return success().header("Set-Cookie", _server.openSession(_server.account(request.param("email"))));
	}

	private Reply logout(Request request) {
		boolean wasLoggedIn = request.account() != null;
		_server.closeSession(request);
		return Reply.json(Json.object("result", wasLoggedIn));
	}

	private Reply getAccountInfo(Request request) {
		return Reply.json(Json.object("_publicName", request.account().publicName));
	}

	private Reply savePublicName(Request request) {
		String publicName = request.param("publicName");
		if (publicName.isEmpty()) {
			return invalidField("publicName", "A public name is needed");
		}
		request.account().publicName = publicName;
		return success();
	}

	/** One message per recipient, from the logged-in account. */
	private Reply emailRecipe(Request request) throws Exception {
		List<String> recipients = new ArrayList<>();
		for (String to : request.param("to").split("[,;\\s]+")) {
			if (!to.isEmpty()) {
				if (!EMAIL.matcher(to).matches()) {
					return invalidField("to", "Invalid e-mail address: " + to);
				}
				recipients.add(to);
			}
		}
		if (recipients.isEmpty()) {
			return invalidField("to", "No recipient");
		}
		for (String to : recipients) {
			_server.sendMail(to, request.account().email, request.param("subject"), request.params.getOrDefault("body", ""));
		}
		return success();
	}

	private boolean knows(Request request) {
		Account account = _server.account(request.param("email"));
		return account != null && account.accessCode.equals(request.param("accessCode"));
	}

	private void mailAccessCode(Account account) throws Exception {
		_server.sendMail(account.email, "accounts@localhost", "Your access code", "Your access code: " + account.accessCode);
	}

	private static Reply success() {
		return Reply.json(Json.object("result", true));
	}

	private static Reply failure(String exception) {
		return Reply.json(Json.object("result", false, "exception", exception));
	}

	private static Reply invalidField(String field, String message) {
		return Reply.json(Json.object("result", false, "invalidFields", Map.of("errors", Map.of(field, message))));
	}
}
