package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Toast;

import com.peltavel.downloader.RelDownloader;
import com.peltavel.downloader.pkg.DownloadsDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The downloader tester's start (README): the stand-in server up, RelDownloader under Robolectric,
 * and the host's part: the service RelDownloader started is resolved through the manifest and
 * built. It downloads chapter00.pkg into /sdcard/rel/ and prints each toast as it shows, until the
 * merge is reported; then the service is destroyed.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloaderStart {
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		StandInServer.start(null);
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(RelDownloader.class).setup();
		Intent intent = shadowOf(app).getNextStartedService();
		ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
		Class<? extends Service> cls = (Class<? extends Service>) Class.forName(ri.serviceInfo.name);
		ServiceController<? extends Service> service = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		int shown = 0;
		String last = "";
		for (long end = System.currentTimeMillis() + 900_000; System.currentTimeMillis() < end
				&& !last.startsWith("文件效验") && !last.startsWith("下载失败"); Thread.sleep(50)) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			List<Toast> toasts = shadowOf(app).getShownToasts();
			for (; shown < toasts.size(); shown++) {
				last = ReflectionHelpers.getField(shadowOf(toasts.get(shown)), "text");
				System.out.println("toast: " + last);
			}
		}
		System.out.println("blocks in DownloadsDB: " + DownloadsDB.getDB(app).getDownloads().length);
		service.destroy();
		StandInServer.stop();
	}
}
