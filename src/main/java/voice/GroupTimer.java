package voice;

import dk.bearware.IntPtr;
import dk.bearware.TeamTalkBase;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.TimerTask;

import javax.swing.Timer;

import share.deskListener;

public class GroupTimer extends java.util.TimerTask {

    private final TeamTalkBase ttclient;

    private final Timer tmr;
    // set once the startup grace period is over or another user has joined
    private volatile boolean mayClose = false;
    private deskListener process;

    public GroupTimer(TeamTalkBase ttclient, deskListener process) {
	this.process = process;
	this.ttclient = ttclient;
	// One-minute grace period; the first tick stops this otherwise repeating Swing timer.
	tmr = new javax.swing.Timer(60000, tmrListener);
	tmr.start();
    }

    private void tmrStop() {
	mayClose = true;
        tmr.stop();
    }

    ActionListener tmrListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent ae) {
            tmrStop();
        }
    };

    @Override
    public void run() {
	int channelId = ttclient.getMyChannelID();
	IntPtr lpnHowMany = new IntPtr(0);
	ttclient.getChannelUsers(channelId, null, lpnHowMany);
	// Count includes this client, so at most one means alone; closing waits until mayClose is set,
	// giving a fresh channel its grace period.
	if (lpnHowMany.value <= 1 && mayClose) {
	    tmr.stop();
	    process.closeDesktopShare(true);
	}
	else if(lpnHowMany.value >= 2){
	    tmrStop();
	}
    }
}
