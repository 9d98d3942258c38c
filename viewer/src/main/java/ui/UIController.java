package ui;

import app.AppContext;

/**
 * 
 * UI 상태를 주기적으로 갱신하는 쓰레드
 *
 */
public class UIController implements Runnable
{

	// this thread
	Thread playThread = null;

	// status of this thread
	volatile boolean running = true;

	// framerate stuff
	static final int MIN_SLEEP_TIME = 7;
	static final int GAME_FPS = 2;
	long start_time;
	int sleep_time;

	BackgroundImage m_bkImgCls = null;

	public UIController(BackgroundImage bkImgCls) {
		m_bkImgCls = bkImgCls;
	}

	/**
	 * Only one thread is ever started; later calls do nothing while it exists.
	 */
	public void start() {
		if (playThread == null) {
			playThread = new Thread(this);
			playThread.start();
		}
	}
	public void releaseAll()
	{
		// The flag is cleared before the interrupt so the woken loop exits.
		running = false;

		if (playThread != null) {
			playThread.interrupt();
		}
		AppContext.gcRequested = true;
		System.gc();
		playThread = null;

	}

	/**
	 * Exceptions, including the interrupt, are swallowed. Only running ends the loop.
	 */
	public void run() {
		long count = 0;

		while (running) {
			try {
				m_bkImgCls.exec( );
				Thread.sleep(250);
				// 100000 rounds of 250 ms is about 25000 s, roughly seven hours between requests.
				if (count++ > 100000) {
					AppContext.gcRequested = true;
					System.gc();
					count = 0;
				}

			} catch (Exception e) {
			}
		}
	}
}
