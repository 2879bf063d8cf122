package com.youzan.stubs;

import java.io.IOException;

/**
 * Stand-in for the app's whole backend: starts the stub HTTP server, points the API host setting
 * at it and registers every stand-in service on it. Tests and the launcher start it.
 */
public class Backend {
    public final StubServer server;
    public final LogUploadService logUpload;
    public final CommonService common;
    public final MemberService members;
    public final AccountService accounts;
    public final OrderService orders;
    public final PayService pay;

    public Backend() throws IOException {
        server = new StubServer().useAsApiHost();
        logUpload = new LogUploadService(server);
        common = new CommonService(server);
        members = new MemberService(server);
        accounts = new AccountService(server, logUpload);
        orders = new OrderService(server, members, accounts);
        pay = new PayService(server, orders, members, common);
    }

    public void stop() {
        server.stop();
    }
}
