/*
 * Signs in with ClientLogin and wraps the result in a PicasaClient that shares the same
 * NetHttpTransport used for signing in.
 */
package com.lanleria.picasacommon.google.api.services.picasa;

import com.google.api.client.googleapis.auth.clientlogin.ClientLogin;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;

import java.io.IOException;

/**
 * Signs in to Picasa with ClientLogin.
 */
public class PicasaLogin {
	private static final String SERVICE = "lh2";

	/**
	 * @throws IOException when the sign-in is refused or the server can't be reached
	 */
	public static PicasaClient createClient(String login, String pass) throws IOException {
		HttpTransport transport = new NetHttpTransport();
		ClientLogin clientLogin = new ClientLogin();
		clientLogin.transport = transport;
		// The sign-in server is replaced only when the picasa.server property is set; otherwise
		// ClientLogin keeps its own default.
		if (System.getProperty(PicasaUrl.SERVER_PROPERTY) != null) {
			clientLogin.serverUrl = new GenericUrl(PicasaUrl.server());
		}
		clientLogin.authTokenType = SERVICE;
		clientLogin.applicationName = PicasaClient.APPLICATION_NAME;
		clientLogin.username = login;
		clientLogin.password = pass;
		// If authenticate() throws, no client is built.
		return new PicasaClient(transport, clientLogin.authenticate());
	}
}
