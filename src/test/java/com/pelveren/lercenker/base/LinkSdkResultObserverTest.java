package com.pelveren.lercenker.base;

import static org.junit.Assert.assertEquals;

import com.pelveren.lercenker.excption.LinkSdkException;
import com.pelveren.open.link.LinkCode;
import com.pelveren.open.link.LinkResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.Observable;

/**
 * The result observers turn a camera reply into one callback: success, device state or failure.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkSdkResultObserverTest {

    /** Records which callback a state observer got, and with what. */
    private static final class Recorder extends LinkSdkResultStateObserver {
        String got = "";
        int cancelled;

        @Override public void cancelLoading() { cancelled++; }
        @Override public void onState(Integer data) { got = "state " + data; }
        @Override public void onSuccess(Integer data) { got = "success " + data; }
        @Override public void onFail(LinkSdkException e) { got = "fail " + e.getCode(); }
    }

    private static String stateOf(Observable<LinkResult<Integer>> reply) {
        Recorder r = new Recorder();
        reply.subscribe(r);
        assertEquals(1, r.cancelled);
        return r.got;
    }

    @Test
    public void stateObserverSplitsSuccessStateAndFailure() {
        assertEquals("success 0", stateOf(Observable.just(new LinkResult<>(0, 0))));
        // The device answered but refused: a negative StateCode.
        assertEquals("state -3", stateOf(Observable.just(new LinkResult<>(0, -3))));
        // A transport error (10303 = socket timeout) fails whatever the data.
        assertEquals("fail 10303", stateOf(Observable.just(new LinkResult<>(10303, 0))));
        // A stream error fails with an undefined code, never the timeout code that starts a probe.
        assertEquals("fail " + LinkCode.ErrorCode.LINK_ERR_UNDEFINE,
                stateOf(Observable.error(new RuntimeException("socket closed"))));
    }

    @Test
    public void resultObserverPassesDataOnlyOnCodeZero() {
        final String[] got = {""};
        LinkSdkResultObserver<String> observer = new LinkSdkResultObserver<String>() {
            @Override public void onFail(LinkSdkException e) { got[0] = "fail " + e.getCode() + " " + e.getMsg(); }
            @Override public void onSuccess(String data) { got[0] = "success " + data; }
        };
        Observable.just(new LinkResult<>(0, "v1.0")).subscribe(observer);
        assertEquals("success v1.0", got[0]);

        LinkSdkResultObserver<String> failing = new LinkSdkResultObserver<String>() {
            @Override public void onFail(LinkSdkException e) { got[0] = "fail " + e.getCode(); }
            @Override public void onSuccess(String data) { got[0] = "success " + data; }
        };
        Observable.just(new LinkResult<String>(10303, null)).subscribe(failing);
        assertEquals("fail 10303", got[0]);
    }
}
