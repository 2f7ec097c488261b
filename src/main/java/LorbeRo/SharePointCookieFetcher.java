/*
 * Logs in to a SharePoint address with a WebClient and returns the value the client reports for
 * the SPOnlineCookie setting. Proxy, firewall and SSL certificate settings are copied from the
 * Item onto the client first, so login runs through them. Each setting is applied only when its
 * property is non-empty. Enumerated values are matched case-insensitively, and unrecognized values
 * are ignored.
 */
package LorbeRo;

/**
 *  Helper class for SharePoint. This class logs in onto the SharePoint
 *  server and fetches the authentication cookie.
 */
public class SharePointCookieFetcher {

    public static String fetchCookie(
            String url, String user, String password, Item settings)
            throws ConnectionException {
        WebClient cookieFetcher = new WebClient();
        // Connection settings must be applied before login, because login is the call that opens
        // the connection.
        applyProxySettings(cookieFetcher, settings);

        cookieFetcher.setUrl(url);
        cookieFetcher.setUser(user);
        cookieFetcher.setPassword(password);
        cookieFetcher.setMode(0);
        // Login must complete before the cookie is read, since the cookie is read from the client
        // after login.
        cookieFetcher.login();

        return cookieFetcher.config("SPOnlineCookie");
    }

    /**
     * Copies the connection settings onto the client. Empty properties leave the client's settings unchanged.
     */
    private static void applyProxySettings(
            WebClient webClient,
            Item settings)
            throws ConnectionException {
        // Every proxy sub-setting sits inside this check, so without proxy_server no proxy port,
        // user, password, scheme or SSL mode is applied.
        if (!StringUtil.isEmpty(settings.getProperty("proxy_server"))) {
            webClient.setProxyServer(settings.getProperty("proxy_server"));

            // The port text goes through StringUtil.toInt, with 80 passed as its fallback value.
            if (!StringUtil.isEmpty(settings.getProperty("proxy_port"))) {
                webClient.setProxyPort(
                      StringUtil.toInt(
                          settings.getProperty("proxy_port"),
                          80));
            }

            if (!StringUtil.isEmpty(settings.getProperty("proxy_user"))) {
                webClient.setProxyUser(settings.getProperty("proxy_user"));
            }

            if (!StringUtil.isEmpty(settings.getProperty("proxy_password"))) {
                webClient.setProxyPassword(settings.getProperty("proxy_password"));
            }

            // Maps basic, digest, proprietary, none and ntlm to 0 to 4. Any other text leaves the
            // client's scheme unchanged.
            if (!StringUtil.isEmpty(settings.getProperty("proxy_authscheme"))) {
                String scheme = settings.getProperty(
                                    "proxy_authscheme").toLowerCase();
                if (scheme.equals("basic")) {
                    webClient.setProxyAuthScheme(
                        0);
                } else if (scheme.equals("digest")) {
                    webClient.setProxyAuthScheme(
                        1);
                } else if (scheme.equals("proprietary")) {
                    webClient.setProxyAuthScheme(
                        2);
                } else if (scheme.equals("none")) {
                    webClient.setProxyAuthScheme(
                        3);
                } else if (scheme.equals("ntlm")) {
                    webClient.setProxyAuthScheme(
                        4);
                }
            }

            // Maps always to 1, auto to 0, never to 2 and tunnel to 3. These numbers do not follow
            // the order of the text.
            if (!StringUtil.isEmpty(settings.getProperty("proxy_ssltype"))) {
                String type = settings.getProperty(
                                        "proxy_ssltype").toLowerCase();
                if (type.equals("always")) {
                    webClient.setProxySsl(1);
                } else if (type.equals("auto")) {
                    webClient.setProxySsl(0);
                } else if (type.equals("never")) {
                    webClient.setProxySsl(2);
                } else if (type.equals("tunnel")) {
                    webClient.setProxySsl(3);
                }
            }
        } else if (!StringUtil.isEmpty(settings.getProperty("proxy_auto"))) {
            if (StringUtil.toBoolean(settings.getProperty("proxy_auto"), true)) {
            }
        }

        // The firewall settings are independent of the proxy block and are passed as key=value
        // text through config, with values given as written.
        if (!StringUtil.isEmpty(settings.getProperty("firewall_server"))) {
            webClient.config(
              "FirewallHost=" + settings.getProperty("firewall_server"));
            if (!StringUtil.isEmpty(settings.getProperty("firewall_port"))) {
                webClient.config(
                        "FirewallPort=" + settings.getProperty("firewall_port"));
            }

            if (!StringUtil.isEmpty(settings.getProperty("firewall_user"))) {
                webClient.config(
                        "FirewallUser=" + settings.getProperty("firewall_user"));
            }

            if (!StringUtil.isEmpty(settings.getProperty("firewall_password"))) {
                webClient.config(
                        "FirewallPassword="
                        + settings.getProperty("firewall_password"));
            }

            // Maps none, tunnel, socks4 and socks5 to FirewallType 0 to 3. Any other value sends
            // no FirewallType.
            if (!StringUtil.isEmpty(settings.getProperty("firewall_type"))) {
                String type = settings.getProperty(
                                       "firewall_type").toLowerCase();
                if (type.equals("none")) {
                    webClient.config(
                        "FirewallType=0");
                } else if (type.equals("tunnel")) {
                    webClient.config(
                        "FirewallType=1");
                } else if (type.equals("socks4")) {
                    webClient.config(
                        "FirewallType=2");
                } else if (type.equals("socks5")) {
                    webClient.config(
                        "FirewallType=3");
                }
            }
        }

        // Applied whether or not a proxy or firewall was configured.
        if (!StringUtil.isEmpty(settings.getProperty("sslcert"))) {
            webClient.setSslCert(settings.getProperty("sslcert"));
        }
    }

}
