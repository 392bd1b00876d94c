package com.teltevio.desktop.utils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * Helper class that offers a queue where to add objects that will be processed in a background thread.
 * 
 */
public abstract class QueueProcessor implements Runnable
{

	private Thread m_thread;

	private Object m_monitor = new Object();

	protected List<Object> m_queue = Collections.synchronizedList(new LinkedList<Object>());

	private volatile boolean m_mustStop;

	public QueueProcessor(String name)
	{
		m_thread = new Thread(this, name);
		// A daemon thread, so a running processor never keeps the JVM alive on exit.
		m_thread.setDaemon(true);
		m_mustStop = false;
	}

	public void startProcessing()
	{
		// A Thread can be started only once; a second call throws IllegalThreadStateException.
		m_thread.start();
	}

	public void stopProcessing()
	{
		// The flag is set before notifying so the woken thread sees it and leaves its loop.
		m_mustStop = true;
		signalAdditions();
	}

	@Override
	public final void run()
	{
		// while the processing is not stopped
		while (!m_mustStop)
		{
			// then wait for some items to process
			try
			{
				synchronized (m_monitor)
				{
					while (m_queue.isEmpty() && !m_mustStop)
						m_monitor.wait();
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			processQueue();
		}
	}

	private void processQueue()
	{
		// The stop flag is checked between items, so objects still queued at stop are left
		// unprocessed.
		while (!m_queue.isEmpty() && !m_mustStop)
		{
			// emptying the queue
			Object obj = m_queue.remove(0);
			// processing the object (background thread)
			processNextObject(obj);
		}
	}

	/**
	 * This method is called with the object at the next position in the queue.
	 */
	protected abstract void processNextObject(Object obj);

	/**
	 * Adds the parameter to the processing queue. The processing starts once signalAdditions is called.
	 */
	public void add(Object obj)
	{
		// Does not wake the thread; signalAdditions must follow.
		m_queue.add(obj);
	}

	/**
	 * Adds an array of objects to the queue. The processing starts once signalAdditions is called.
	 */
	public void add(Object objs[])
	{
		for (Object obj : objs)
			m_queue.add(obj);
	}

	/**
	 * Signals the background thread that there are new items in the queue.
	 */
	protected void signalAdditions()
	{
		try
		{
			synchronized (m_monitor)
			{
				m_monitor.notifyAll();
			}
		}catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
