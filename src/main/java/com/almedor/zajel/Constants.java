/*
 * Keeps the sign-in service address in one compile-time constant that other classes read.
 */
package com.almedor.zajel;

public class Constants {
    /**
     * Plain and UAE PASS sign-in both post to this method of the service.
     */
    public static final String UAE_PASS_LOGIN_SERVICE_URL = "https://services.example/uaepass/CtsServicesService.svc/AuthenticateWithUAEPass";
}
