package com.obmevo.android.dcmetro;

import com.elsarel.retrofitservicegenerator.StandInInterceptor;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import standin.TransitStandIn;

/**
 * The start command's entry point: starts the transit stand-in on 127.0.0.1, points the app at it and runs the app
 * under Robolectric (AppSession), which then takes typed commands until "quit".
 */
public class AppLauncher {

    public static void main(String[] args) throws Exception {
        TransitStandIn server = TransitStandIn.start(Integer.getInteger("standin.port", 0));
        System.setProperty(StandInInterceptor.SETTING, "http://127.0.0.1:" + server.port());
        Result result = new JUnitCore().run(AppSession.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
