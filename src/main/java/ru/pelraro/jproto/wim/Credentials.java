/*
 * Immutable login data: token, session key, login, password and a server clock offset. Instances
 * are made only through Builder.build, which checks that the data can authenticate, and mutate
 * copies an instance back into a Builder so a changed copy goes through the same check.
 */
package ru.pelraro.jproto.wim;

import ru.pelraro.jproto.http.UrlEncoder;

public class Credentials {
	private final String token;
	private final String sessionKey;
	private final String login;
	private final String password;
	/**
	 * Offset of the host clock from the local clock, in seconds, as getHostTimeInMillis scales it
	 * by 1000.
	 */
	private final long hostTimeOffset;

	public static Builder newBuilder() {
		return new Builder();
	}

	Credentials(Builder builder) {
		this.token = builder.token;
		this.sessionKey = builder.sessionKey;
		this.login = builder.login;
		this.password = builder.password;
		this.hostTimeOffset = builder.hostTimeOffset;
	}

	/**
	 * Edit by copying: change fields on the returned builder, then call build for a new instance;
	 * this one stays unchanged.
	 */
	public Builder mutate() {
		return new Builder(this);
	}

	public String getToken() {
		return token;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public String getLogin() {
		return login;
	}

	public String getPassword() {
		return password;
	}

	public long getHostTimeOffset() {
		return hostTimeOffset;
	}

	public long getHostTimeInMillis() {
		// The multiply is done in long because hostTimeOffset is long, so large offsets don't
		// overflow int; an offset of 5 gives local time plus 5000 ms.
		return System.currentTimeMillis() + (1000 * hostTimeOffset);
	}

	public static class Builder {
		public String token, sessionKey, login, password;
		public long hostTimeOffset;

		Builder() {}

		Builder(Credentials credentials) {
			this.token = credentials.token;
			this.sessionKey = credentials.sessionKey;
			this.login = credentials.login;
			this.password = credentials.password;
			this.hostTimeOffset = credentials.hostTimeOffset;
		}

		public final Credentials build() {
			// Whether a value is empty is decided by UrlEncoder.isEmpty.
			boolean isTokenAuth = UrlEncoder.isEmpty(this.token) || UrlEncoder.isEmpty(this.sessionKey);
			boolean isLoginAuth = UrlEncoder.isEmpty(this.password);

			// Throws only when the password is empty and the token or session key is empty as
			// well; a non-empty password alone, or both token and session key, is enough.
			if (isTokenAuth && isLoginAuth)
				throw new IllegalArgumentException("You must provide either non-empty token/session key or non-empty password");

			return new Credentials(this);
		}
	}
}
