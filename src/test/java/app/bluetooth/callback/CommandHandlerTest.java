/*
 * Tests CommandHandler, which turns a reply command into a call on a ResultCallback. A nonzero
 * reply status gives an error. Otherwise the ResultHandler checks the reply and either parses a
 * result or has its check code reported as an error. calls records check, parse, result and error
 * in order, so the sequence itself is asserted. BooleanCommandHandler is checked as a handler
 * whose ResultHandler is built in.
 */
package app.bluetooth.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.bluetooth.interfaces.ResultCallback;
import app.bluetooth.interfaces.handler.ResultHandler;
import a.a.a.protocol.base.BaseError;
import a.a.a.protocol.base.CommandBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class CommandHandlerTest {
    private final List<String> calls = new ArrayList<>();

    private final ResultCallback<Object> callback = new ResultCallback<Object>() {
        @Override
        public void onResult(Object result) {
            calls.add("result " + result);
        }

        @Override
        public void onError(BaseError error) {
            calls.add("error " + error.getCode() + " " + error);
        }
    };

    /**
     * check is the code that checkResult returns; zero lets the reply through to parseResult.
     */
    private ResultHandler<Object> handler(int check) {
        return new ResultHandler<Object>() {
            @Override
            public int checkResult(CommandBase command) {
                calls.add("check");
                return check;
            }

            @Override
            public Object parseResult(CommandBase command) {
                calls.add("parse");
                return "ok";
            }
        };
    }

    private static CommandBase reply(int status) {
        return new CommandBase(2, "reply").setStatus(status);
    }

    @Test
    public void replyBecomesResultOrError() {
        new CommandHandler<>("t", callback, handler(0)).handleResult(reply(0));
        assertEquals(List.of("check", "parse", "result ok"), calls);
        calls.clear();
        // Status 4 fails before checkResult runs. The only call is an error with code 12296 whose
        // text carries subCode=4.
        new CommandHandler<>("t", callback, handler(0)).handleResult(reply(4));
        assertEquals(1, calls.size());
        assertTrue(calls.get(0), calls.get(0).startsWith("error 12296 ") && calls.get(0).contains("subCode=4"));
        calls.clear();
        // A nonzero check code, coming after "check", gives error 12298 with subCode=6, and
        // parseResult is never called.
        new CommandHandler<>("t", callback, handler(6)).handleResult(reply(0));
        assertEquals(2, calls.size());
        assertTrue(calls.get(1), calls.get(1).startsWith("error 12298 ") && calls.get(1).contains("subCode=6"));
        calls.clear();
        // With a null callback the handler still checks and parses but reports nothing, and
        // onError is dropped without an exception.
        new CommandHandler<>("t", null, handler(0)).handleResult(reply(0));
        new CommandHandler<>("t", null, handler(0)).onError(new BaseError(1, "x"));
        assertEquals(List.of("check", "parse"), calls);
    }

    @Test(expected = NullPointerException.class)
    public void handlerIsRequired() {
        // A null ResultHandler fails at construction, before any reply is handled.
        new CommandHandler<>("t", callback, null);
    }

    @Test
    public void booleanHandlerPassesEveryZeroStatus() {
        List<Object> results = new ArrayList<>();
        ResultCallback<Boolean> booleans = new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                results.add(result);
            }

            @Override
            public void onError(BaseError error) {
                results.add(error.getCode());
            }
        };
        // Status 0 gives true; status 1 gives the same status error code, 12296, as a failed reply
        // above.
        new BooleanCommandHandler("t", booleans).handleResult(reply(0));
        new BooleanCommandHandler("t", booleans).handleResult(reply(1));
        assertEquals(List.of(true, 12296), results);
    }
}
