/*
 * Runs the http dispatcher against a loopback HttpServer whose handlers return fixed statuses,
 * echo the method and body, or hold /slow requests until the shared release latch opens. Each test
 * sends through send, which passes a Result as the callback, then waits on Result.done;
 * slowArrived counts how many requests have reached the server at once.
 */
package com.selrirex.http;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.sylarix.standin.StandInServers;
import com.sylarix.testing.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The http layer against a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class HttpDispatcherTest {

    private HttpServer server;
    private String base;
    private final AtomicInteger slowArrived = new AtomicInteger();
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; base then reads the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ok", exchange -> StandInServers.reply(exchange, 200, "hello"));
        // Replies with the raw query string so the test sees how GetRequest encoded its params,
        // and with 212 so that a 2xx status other than 200 is checked as a success.
        server.createContext("/accepted", exchange -> StandInServers.reply(exchange, 212, exchange.getRequestURI().getQuery()));
        server.createContext("/fail", exchange -> StandInServers.reply(exchange, 500, "no"));
        server.createContext("/echo", exchange -> StandInServers.reply(exchange, 200,
                exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), "UTF-8")));
        // The arrival is counted before blocking, so slowArrived shows how many requests the
        // dispatcher let through even while none has been answered.
        server.createContext("/slow", exchange -> {
            slowArrived.incrementAndGet();
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            StandInServers.reply(exchange, 200, "slow");
        });
        // A cached pool gives each blocked /slow handler its own thread, so blocked handlers don't
        // keep later requests from being handled.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Opens the latch first so any /slow handler still waiting can return before stop(0)
        // closes the server.
        release.countDown();
        server.stop(0);
    }

    @Test
    public void getAndPostSucceedOn200And212OnTheCallersLooper() throws Exception {
        HttpDispatcher dispatcher = HttpDispatcher.getInstance();
        Result ok = send(dispatcher, new GetRequest(base + "/ok"));
        GetRequest acceptedRequest = new GetRequest(base + "/accepted");
        acceptedRequest.addParam("a", 1);
        Result accepted = send(dispatcher, acceptedRequest);
        Result failed = send(dispatcher, new GetRequest(base + "/fail"));
        Result posted = send(dispatcher, new PostRequest(base + "/echo", "body".getBytes("UTF-8")));
        // Nothing listens on port 1 here, so the connection fails; the assertions expect that to
        // be reported as a failure with status 400.
        Result refused = send(dispatcher, new GetRequest("http://localhost:1/"));

        assertTrue(Host.idleUntil(() -> ok.done() && accepted.done() && failed.done() && posted.done() && refused.done(), 15000));
        assertEquals("hello", ok.data);
        assertEquals(200, ok.status);
        // Callbacks run on the thread that called send.
        assertSame(Thread.currentThread(), ok.thread);
        assertEquals("a=1&", accepted.data);
        assertEquals(212, accepted.status);
        assertEquals(Boolean.FALSE, failed.success);
        assertEquals(500, failed.status);
        assertEquals("POST body", posted.data);
        assertEquals(Boolean.FALSE, refused.success);
        assertEquals(400, refused.status);
    }

    @Test
    public void runsAtMostFiveAtOnceAndCancelFreesASlotOrDropsAWaitingRequest() throws Exception {
        HttpDispatcher dispatcher = new HttpDispatcher();
        List<GetRequest> requests = new ArrayList<GetRequest>();
        List<Result> results = new ArrayList<Result>();
        for (int i = 0; i < 7; i++) {
            requests.add(new GetRequest(base + "/slow"));
            results.add(send(dispatcher, requests.get(i)));
        }
        assertTrue(Host.idleUntil(() -> slowArrived.get() == 5, 10000));
        // The pause confirms the count stays at 5: requests 5 and 6 wait inside the dispatcher.
        Thread.sleep(300);
        assertEquals(5, slowArrived.get());

        // Request 0 is running and request 6 is waiting: cancelling 0 frees a slot that request 5
        // takes, and 6 is dropped, so the count moves from 5 to exactly 6.
        dispatcher.cancel(requests.get(0));
        dispatcher.cancel(requests.get(6));
        assertTrue(Host.idleUntil(() -> slowArrived.get() == 6, 10000));
        Thread.sleep(300);
        assertEquals(6, slowArrived.get());

        release.countDown();
        assertTrue(Host.idleUntil(() -> {
            for (int i = 1; i < 6; i++) if (!results.get(i).done()) return false;
            return true;
        }, 15000));
        // Idles 300 ms on a condition that never holds, giving any late callback for the cancelled
        // requests a chance to show up.
        Host.idleUntil(() -> false, 300);
        assertFalse(results.get(0).done());
        assertFalse(results.get(6).done());
        assertEquals(6, slowArrived.get());
        for (int i = 1; i < 6; i++) assertEquals("slow", results.get(i).data);
    }

    /** A request queued from another thread just as the last running one completes still runs. */
    @Test
    public void aRequestQueuedAsTheLastOneCompletesStillRuns() throws Exception {
        CountDownLatch queueing = new CountDownLatch(1);
        CountDownLatch completed = new CountDownLatch(1);
        // Stalls the sender inside enqueue so the only running request can complete while the new
        // one is on its way into the queue.
        HttpDispatcher dispatcher = new HttpDispatcher() {
            @Override
            protected void enqueue(HttpRequest request, ResponseCallback callback) {
                queueing.countDown();
                try {
                    // until the completion is handled, or for as long as the dispatcher holds it off
                    completed.await(2, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                super.enqueue(request, callback);
            }
        };
        dispatcher.setLimit(1);
        Result slow = send(dispatcher, new GetRequest(base + "/slow"));
        assertTrue(Host.idleUntil(() -> slowArrived.get() == 1, 10000));
        Result[] queued = new Result[1];
        // The array is a holder the lambda can write to; join below makes that write visible to
        // this thread.
        Thread sender = new Thread(() -> queued[0] = send(dispatcher, new GetRequest(base + "/ok")));
        sender.start();
        assertTrue(queueing.await(5, TimeUnit.SECONDS));

        // The slow request finishes while the sender is still stalled; once enqueue continues, the
        // queued request must take the freed slot and run.
        release.countDown();
        assertTrue(Host.idleUntil(slow::done, 10000));
        completed.countDown();
        sender.join();
        assertTrue(Host.idleUntil(() -> queued[0].done(), 10000));
        assertEquals("hello", queued[0].data);
    }

    private static Result send(HttpDispatcher dispatcher, HttpRequest request) {
        Result result = new Result();
        dispatcher.send(request, result);
        return result;
    }

    /**
     * success stays null until either callback runs, so done doubles as the completion flag.
     */
    private static class Result implements ResponseCallback {
        volatile Boolean success;
        volatile int status;
        volatile String data;
        Thread thread;

        boolean done() {
            return success != null;
        }

        @Override
        public void onSuccess(ResultInfo result, String content) {
            data = content;
            end(result, true);
        }

        @Override
        public void onFailure(ResultInfo result) {
            end(result, false);
        }

        /**
         * success is written last: its volatile write publishes status, thread and data, so
         * whoever sees done() return true sees those values too.
         */
        private void end(ResultInfo result, boolean ok) {
            status = result.getStatusCode();
            thread = Thread.currentThread();
            success = ok;
        }
    }
}
