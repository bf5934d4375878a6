package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.vellafen.digimon_crusader.GameGLSurfaceView;
import com.vellafen.digimon_crusader.jinActivity;
import com.peltavel.channel.Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The game's start (README): jinActivity under Robolectric, the host's part done here: the
 * stand-ins up, the device on Wi-Fi, the loopers run past the login, the game view's surface
 * given to its renderer; it prints what the game shows.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		StandInServer.start(null);
		wifi(true);
		jinActivity a = Robolectric.buildActivity(jinActivity.class).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		System.out.println("channel: " + Channel.channel_name + " " + Channel.channel_id);
		View v = a.findViewById(android.R.id.content);
		View game = ((android.view.ViewGroup) v).getChildAt(0);
		System.out.println("content: " + game);
		if (game instanceof GameGLSurfaceView) {
			// the host's surface: the renderer starts the engine and runs a frame
			((GameGLSurfaceView) game).renderer.onSurfaceChanged(null, game.getWidth(), game.getHeight());
			((GameGLSurfaceView) game).renderer.onDrawFrame(null);
			System.out.println("engine started " + game.getWidth() + "x" + game.getHeight());
		}
		Dialog d = ShadowDialog.getLatestDialog();
		System.out.println("dialog: " + (d == null ? "none" : d + (d.isShowing() ? " showing" : " closed")));
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		StandInServer.stop();
	}

	/** The host's network: Wi-Fi connected, or none. */
	public static void wifi(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}
}
