/*
 * Event plumbing whose classes are inner (non-static) ones, so callers create them through an
 * instance, as in new EventPool().new OperateManager().
 */
package com.miraria.control;

import java.util.ArrayList;

/**
 * A small event kit: a listener's Operate receives one event carrying one payload object.
 */
public class EventPool
{
	public class OperateEvent
	{
		private final Object para;

		public OperateEvent(Object para)
		{
			this.para = para;
		}

		public Object getPara()
		{
			return para;
		}
	}

	public abstract class OperateEventListener
	{
		public abstract void Operate(OperateEvent e);
	}

	public class OperateManager
	{
		private final ArrayList<OperateEventListener> listeners = new ArrayList<OperateEventListener>();

		public void addOperateListener(OperateEventListener l)
		{
			listeners.add(l);
		}

		public void fireOperate(Object para)
		{
			OperateEvent e = new OperateEvent(para);
			// Listeners are called in the order they were added; one added twice runs twice, and
			// null entries are skipped.
			for (OperateEventListener l : listeners)
			{
				if (l != null)
				{
					l.Operate(e);
				}
			}
		}
	}
}
