/*
 * Routes pages loaded by the service's web requester to the service's cloud parser.
 */
package com.pelbenia.android;

public class ServiceLogBridge implements PageCallback {
    final SunmonitorService service;

    public ServiceLogBridge(SunmonitorService svc) {
        service = svc;
        // Installs the requester with this object as its callback, so service.context must already
        // be set when this is constructed.
        service.apiClient = new WebRequester(service.context, this);
    }

    @Override
    public void onPageLoaded(String content) {
        service.parseClouds(content);
    }
}
