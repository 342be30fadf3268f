package com.Mileno.lagunatalterbaru2018dan2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Drives one screen the way the app joins it: opens it from the home screen, hands AudioService
 * to its binding, runs the services it starts (its playlist manager, AudioService,
 * SetRingtoneService) and serves the remote track, the live stream and the stream's status page
 * on 127.0.0.1:8089, where the screens' track data points.
 */
class ScreenHarness
{
	/** The live stream's SHOUTcast v1 status page: listeners, status, peak, max, unique, bitrate, song. */
	static final String STATUS_PAGE = "<html><body>3,1,10,100,2,128,Live Artist - Live Song</body></html>";

	/** Length the player reports for every track: one minute. */
	static final int DURATION = 60000;

	final Application app = RuntimeEnvironment.getApplication();
	final String number;
	final Class<? extends Activity> screenClass;
	final String[] titles;
	final String[] descriptions;
	final String[] files;

	/** The actions of the service intents run, in order. */
	final List<String> actions = new ArrayList<>();

	AudioService audio;
	private HttpServer server;
	private ActivityController<? extends Activity> controller;
	private final PausedExecutorService background = new PausedExecutorService();

	ScreenHarness(String number) throws Exception
	{
		this.number = number;
		screenClass = Class.forName(getClass().getPackage().getName() + ".Audio4646" + number).asSubclass(Activity.class);
		titles = array("_track_titles");
		descriptions = array("_track_descriptions");
		files = array("_track_files");
	}

	private String[] array(String suffix)
	{
		Resources res = app.getResources();
		return res.getStringArray(res.getIdentifier("Audio4646" + number + suffix, "array", app.getPackageName()));
	}

	void start() throws Exception
	{
		byte[] track;
		try (InputStream in = app.getAssets().open("Audio4646" + number + "/track1.ogg"))
		{
			track = in.readAllBytes();
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = path.equals("/7.html") ? STATUS_PAGE.getBytes(StandardCharsets.UTF_8) : track;
			exchange.getResponseHeaders().add("Content-Type", path.equals("/7.html") ? "text/html" : "audio/ogg");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
		ShadowPausedAsyncTask.overrideExecutor(background);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		audio = Robolectric.buildService(AudioService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audio.onBind(null));
	}

	void stop()
	{
		server.stop(0);
		if (controller != null && !controller.get().isDestroyed())
		{
			controller.pause().stop().destroy();
		}
	}

	/**
	 * Opens the screen as a user does, by tapping its title on the home screen, then runs what it
	 * starts.
	 */
	Activity open()
	{
		Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.screen_list);
		List<String> classes = Arrays.asList(app.getResources().getStringArray(R.array.home_screen_classes));
		shadowOf(list).performItemClick(classes.indexOf(screenClass.getName()));
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(screenClass.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(screenClass, intent).setup();
		run();
		return controller.get();
	}

	/** Leaves the screen: it is paused, stopped and destroyed, and what it starts then is run. */
	void close()
	{
		controller.pause().stop().destroy();
		run();
	}

	/**
	 * Runs the services the app started, in order, until it starts no more: AudioService gets
	 * each intent through onStartCommand (its binding intent aside), an IntentService through
	 * onHandleIntent. Between them the main looper and the background tasks run.
	 */
	void run()
	{
		settle();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null)
		{
			String action = intent.getAction();
			actions.add(action);
			String className = intent.getComponent().getClassName();
			if (className.equals(AudioService.class.getName()))
			{
				if (action == null || !action.endsWith(".audio.action.START"))
				{
					audio.onStartCommand(intent, 0, actions.size());
				}
			}
			else
			{
				try
				{
					Class<? extends Service> serviceClass = Class.forName(className).asSubclass(Service.class);
					Service service = Robolectric.buildService(serviceClass, intent).create().get();
					Method handle = serviceClass.getDeclaredMethod("onHandleIntent", Intent.class);
					handle.setAccessible(true);
					handle.invoke(service, intent);
				}
				catch (ReflectiveOperationException e)
				{
					throw new AssertionError(e);
				}
			}
			settle();
		}
	}

	/** Runs the main looper and the background tasks until both are idle. */
	void settle()
	{
		do
		{
			background.runAll();
			shadowOf(Looper.getMainLooper()).idle();
		}
		while (background.hasQueuedTasks());
	}

	/** The texts the list shows, one string a row. */
	List<String> rows(Activity screen)
	{
		RecyclerView recycler = (RecyclerView) screen.findViewById(R.id.recycler);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < recycler.getAdapter().getItemCount(); i++)
		{
			rows.add(text(recycler.findViewHolderForAdapterPosition(i).itemView));
		}
		return rows;
	}

	/** All the texts a view shows, joined. */
	static String text(View view)
	{
		if (view instanceof TextView)
		{
			return ((TextView) view).getText().toString();
		}
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				text.append(text(((ViewGroup) view).getChildAt(i))).append('\n');
			}
		}
		return text.toString();
	}

	/** Taps a view and runs what it starts. */
	void click(View view)
	{
		view.performClick();
		run();
	}

	/** Taps a row of the list. */
	void clickRow(Activity screen, int position)
	{
		RecyclerView recycler = (RecyclerView) screen.findViewById(R.id.recycler);
		click(recycler.findViewHolderForAdapterPosition(position).itemView);
	}

	/** The options menu as the screen makes it and prepares it. */
	Menu optionsMenu(Activity screen)
	{
		Menu menu = new android.support.v7.view.menu.MenuBuilder(screen);
		screen.onCreateOptionsMenu(menu);
		screen.onPrepareOptionsMenu(menu);
		return menu;
	}

	/** Picks an options-menu item and runs what it starts. */
	void option(Activity screen, int id)
	{
		MenuItem item = optionsMenu(screen).findItem(id);
		assertNotNull("no menu item " + id, item);
		screen.onOptionsItemSelected(item);
		run();
	}

	/**
	 * Long-presses a row, as the user does for its context menu, and picks the item of the given
	 * group, then runs what it starts.
	 */
	void contextItem(Activity screen, int position, int group)
	{
		RecyclerView recycler = (RecyclerView) screen.findViewById(R.id.recycler);
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		recycler.findViewHolderForAdapterPosition(position).itemView.createContextMenu(menu);
		for (int i = 0; i < menu.size(); i++)
		{
			if (menu.getItem(i).getGroupId() == group)
			{
				screen.onContextItemSelected(menu.getItem(i));
				run();
				return;
			}
		}
		throw new AssertionError("no context item of group " + group);
	}
}
