package voice;

import static org.junit.Assert.assertEquals;

import dk.bearware.IntPtr;
import dk.bearware.TeamTalkBase;
import dk.bearware.User;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import share.deskListener;

public class GroupTimerTest {

    private int users;
    private final List<Object> closed = new ArrayList<Object>();

    private GroupTimer timer() {
        TeamTalkBase ttclient = new TeamTalkBase() {
            @Override
            public boolean getChannelUsers(int nChannelID, User[] lpUsers, IntPtr lpnHowMany) {
                lpnHowMany.value = users;
                return true;
            }
        };
        deskListener call = (deskListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {deskListener.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        closed.add(method.getName() + args[0]);
                        return null;
                    }
                });
        return new GroupTimer(ttclient, call);
    }

    @Test
    public void aloneClosesOnlyAfterTheGracePeriod() {
        GroupTimer timer = timer();
        users = 1;
        timer.run();
        assertEquals(0, closed.size());
        timer.tmrListener.actionPerformed(null);
        timer.run();
        assertEquals("[closeDesktopSharetrue]", closed.toString());
    }

    @Test
    public void anotherUserEndsTheGracePeriodAndLeavingClosesTheCall() {
        GroupTimer timer = timer();
        users = 2;
        timer.run();
        assertEquals(0, closed.size());
        users = 1;
        timer.run();
        assertEquals("[closeDesktopSharetrue]", closed.toString());
    }
}
