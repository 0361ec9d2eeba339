/*
 * Robolectric tests that check Loader's storage paths and its free-space, RAM and heap figures
 * against values the test plants in the shadow ActivityManager and StatFs. The first test uses the
 * default device with one external volume. The second installs a ContextImpl shadow that reports a
 * second external directory, so the SD card path and its free bytes come from that volume.
 */
package com.obbetix.blackdesertm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

@RunWith( RobolectricTestRunner.class )
public class StorageMemoryTest
{
	@Test
	public void storagePathsAndMemorySizes()
	{
		Loader loader = Robolectric.buildActivity( Loader.class ).setup().get();
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 3L << 30 is 3 GiB, 3221225472 bytes; the long literal keeps the shift out of int range.
		memory.availMem = 3L << 30;
		memory.totalMem = 8L << 30;
		shadowOf( (ActivityManager)loader.getSystemService( Context.ACTIVITY_SERVICE ) ).setMemoryInfo( memory );
		// Arguments are total 1000, free 300 and available 200 blocks; the expected internal size
		// uses the 200, so Loader must count available blocks, not free ones.
		ShadowStatFs.registerStats( Environment.getDataDirectory(), 1000, 300, 200 );

		assertEquals( loader.getFilesDir().getPath(), loader.GetInternalStoragePath() );
		assertEquals( loader.getExternalFilesDir( null ).getPath(), loader.GetExternalStoragePath() );
		// With only one external volume there is no SD card, so its path is "" and its free size
		// is 0.
		assertEquals( "", loader.GetSDCardPath() );
		assertEquals( 0, loader.getAvailableExternalMemorySize() );
		assertEquals( 200L * ShadowStatFs.BLOCK_SIZE, loader.getAvailableInternalMemorySize() );
		assertEquals( 3L << 30, loader.getAvailableRamBytes() );
		assertEquals( 8L << 30, loader.getTotalPhysicalMemoryBytes() );
		double[] heap = loader.GetMemoryHeapSize();
		assertEquals( 2, heap.length );
		// heap[0] is the native heap in MiB, the byte count divided by 1048576, and it is compared
		// with zero tolerance.
		assertEquals( Debug.getNativeHeapSize() / 1048576.0, heap[ 0 ], 0 );
		assertTrue( 0 < heap[ 1 ] );
	}

	/** A device with a second storage volume (an SD card), which Robolectric does not offer. */
	@Implements( className = "android.app.ContextImpl", isInAndroidSdk = false )
	public static class ShadowSDCardContext extends ShadowContextImpl
	{
		/**
		 * Static because Robolectric creates the shadow instance itself; the test sets it before
		 * building the Loader.
		 */
		static File sdCard;

		@Implementation
		protected File[] getExternalFilesDirs( String type )
		{
			// The first entry is the primary external directory and the second is the volume that
			// Loader reports as the SD card.
			return new File[] { getExternalFilesDir( type ), sdCard };
		}
	}

	@Test
	@Config( shadows = ShadowSDCardContext.class )
	public void secondVolumeIsTheSDCardAndItsFreeBytesDoNotOverflow()
	{
		ShadowSDCardContext.sdCard = ShadowEnvironment.addExternalDir( "sdcard1" );
		ShadowStatFs.registerStats( ShadowSDCardContext.sdCard, 2000000, 1500000, 1000000 );
		Loader loader = Robolectric.buildActivity( Loader.class ).setup().get();

		assertEquals( ShadowSDCardContext.sdCard.getPath(), loader.GetSDCardPath() );
		// 1000000 available blocks times the 4096-byte shadow block size is 4096000000, which
		// exceeds Integer.MAX_VALUE, so the product must be computed as a long.
		assertEquals( 4096000000L, loader.getAvailableExternalMemorySize() );
	}
}
