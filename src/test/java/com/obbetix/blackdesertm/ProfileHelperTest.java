/*
 * Checks Loader's profiling stats: the memory text comes from this process's Debug.MemoryInfo as
 * returned by a shadow ActivityManager, while the CPU and GPU stats only need to match their
 * formats. Samples are taken by timers held in the profile helper. Tests wait for a sample by
 * queuing a task on the same timer, and stopProfile must drop the helper and cancel all three
 * timers. The shadow can also answer with an empty array, which must zero the stats without
 * stopping later samples.
 */
package com.obbetix.blackdesertm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.ActivityManager;
import android.os.Debug;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith( RobolectricTestRunner.class )
@Config( shadows = ProfileHelperTest.ShadowMemoryActivityManager.class )
public class ProfileHelperTest
{
	/**
	 * The process pid for these tests; only this pid gets nonzero figures.
	 */
	private static final int PID = 4321;
	/**
	 * Expected text for the shadow's figures, each KB value divided by 1024: native dirty 2048
	 * gives 2.0, plus dalvik 1024 gives dirty 3.0, other clean 1024 gives clean 1.0, and usage 4.0
	 * is dirty plus clean.
	 */
	private static final String MEMORY = "\"memoryUsage\":4.0,\"clean memory\":1.0,\"dirty memory\":3.0,\"native heap memory\":2.0,";
	private static final String NO_MEMORY = "\"memoryUsage\":0.0,\"clean memory\":0.0,\"dirty memory\":0.0,\"native heap memory\":0.0,";

	/** The device's answer: figures for this process only, or no entry at all when told to. */
	@Implements( ActivityManager.class )
	public static class ShadowMemoryActivityManager extends ShadowActivityManager
	{
		/**
		 * Volatile because the timer threads read it while the test thread sets it.
		 */
		static volatile boolean answerEmpty = false;

		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo( int[] pids )
		{
			// An empty answer has no entries; otherwise there is one entry per pid, all zero
			// except the one for PID.
			Debug.MemoryInfo[] infos = new Debug.MemoryInfo[ answerEmpty ? 0 : pids.length ];
			for ( int i = 0; i < infos.length; i++ )
			{
				infos[ i ] = new Debug.MemoryInfo();
				if ( PID == pids[ i ] )
				{
					infos[ i ].nativePrivateDirty = 2048;
					infos[ i ].dalvikPrivateDirty = 1024;
					infos[ i ].otherPrivateClean = 1024;
				}
			}
			return infos;
		}
	}

	@Before
	public void setUp()
	{
		ShadowProcess.setPid( PID );
		ShadowMemoryActivityManager.answerEmpty = false;
	}

	@Test
	public void statsComeFromTimersUntilStopProfile() throws Exception
	{
		Loader loader = Robolectric.buildActivity( Loader.class ).setup().get();

		// The first call's value is not checked; awaitTimer then waits until the memory timer has
		// run what was due.
		loader.getMemoryStat();
		awaitTimer( loader, "_memoryUsageTimer", 1 );
		assertEquals( MEMORY, loader.getMemoryStat() );
		assertTrue( loader.getCpuStat().matches( "\"CpuUsage\":[0-9.E-]+," ) );
		assertTrue( loader.getGpuStat().matches( "\"GpuType\":\"(Mali|Adreno)\",\"GpuUsage\":[0-9]+," ) );
		// Timers are read before stopProfile, which sets _profileHelper to null.
		Timer[] timers = { timer( loader, "_memoryUsageTimer" ), timer( loader, "_cpuUsageTimer" ), timer( loader, "_samplingTimer" ) };

		loader.stopProfile();
		assertNull( loader._profileHelper );
		for ( Timer cancelled : timers )
		{
			try
			{
				// Timer.schedule throws IllegalStateException once the timer is cancelled, so
				// returning normally means this timer was not cancelled.
				cancelled.schedule( new CountDown( null ), 0 );
				fail( "timer still runs" );
			}
			catch ( IllegalStateException expected )
			{
			}
		}
	}

	@Test
	public void emptyMemoryAnswerZeroesStatsAndSamplingGoesOn() throws Exception
	{
		Loader loader = Robolectric.buildActivity( Loader.class ).setup().get();
		// Set after setup so the first awaited sample sees the empty answer.
		ShadowMemoryActivityManager.answerEmpty = true;

		loader.getMemoryStat();
		awaitTimer( loader, "_memoryUsageTimer", 1 );
		assertEquals( NO_MEMORY, loader.getMemoryStat() );

		ShadowMemoryActivityManager.answerEmpty = false;
		// Waiting past 1000 ms expects a later memory sample, now with figures, to replace the
		// zeros.
		awaitTimer( loader, "_memoryUsageTimer", 1001 );
		assertEquals( MEMORY, loader.getMemoryStat() );
		loader.stopProfile();
	}

	/** Timer runs its tasks in time order on one thread, so this returns after every sample due before the delay. */
	private static void awaitTimer( Loader loader, String field, long delay ) throws InterruptedException
	{
		CountDownLatch done = new CountDownLatch( 1 );
		timer( loader, field ).schedule( new CountDown( done ), delay );
		// Fails after 10 s instead of hanging if the timer never runs the task.
		assertTrue( done.await( 10, TimeUnit.SECONDS ) );
	}

	private static Timer timer( Loader loader, String field )
	{
		// Reads the named private timer field from the current helper, so it must be called before
		// stopProfile clears that helper.
		return ReflectionHelpers.getField( loader._profileHelper, field );
	}

	private static class CountDown extends TimerTask
	{
		private final CountDownLatch _latch;

		CountDown( CountDownLatch latch )
		{
			_latch = latch;
		}

		@Override
		public void run()
		{
			_latch.countDown();
		}
	}
}
