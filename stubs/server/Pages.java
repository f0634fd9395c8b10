package server;

/**
 * The game's pages on the stand-in server: the game page (it gets the login token in its query),
 * the logged-out page and the privacy page. They define the functions the app calls back. Also the
 * GHG app's download page, the online config's open URL.
 */
class Pages {
    private static final String CALLBACKS = "<script>"
            + "function show(t){document.getElementById('log').textContent+=t+'\\n';}"
            + "function aiRedNum(n){show('aiRedNum '+n);}"
            + "function showShopComment(){show('showShopComment');}"
            + "function bindBack(p){show('bindBack '+p);}"
            + "function queryBindGHG(b){show('queryBindGHG '+b);}"
            + "function onBackPressed(){show('onBackPressed');}"
            + "</script>";

    static void register(StubServer server) {
        server.handle("/game/index.html", request -> StubServer.Answer.page("<html><body><h1>Game</h1>"
                + "<p>Player " + request.get("uname") + ", version " + request.get("version") + "</p>"
                + "<pre id='log'></pre>" + CALLBACKS + "</body></html>"));
        server.handle("/game/logout.html", request -> StubServer.Answer.page("<html><body><h1>Logged out</h1>"
                + "<button onclick='android.toLogin()'>Log in</button><pre id='log'></pre>" + CALLBACKS + "</body></html>"));
        server.handle("/game/privacy.html", request -> StubServer.Answer.page("<html><body><h1>Privacy policy</h1>"
                + "</body></html>"));
        server.handle("/ghg/download.html", request -> StubServer.Answer.page("<html><body><h1>GHG app</h1>"
                + "<a href='/ghg/ghg.apk'>Download</a></body></html>"));
    }
}
