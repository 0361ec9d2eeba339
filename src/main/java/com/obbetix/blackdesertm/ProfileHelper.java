/*
 * Reports this process's CPU, GPU and memory figures as JSON fragments, each ending in a comma,
 * for the caller to join into a larger object. Each public read method starts its own
 * java.util.Timer on its first call. It then returns whatever value that timer's background thread
 * last wrote to a field, so early reads may still show zero. CPU comes from running top for this
 * PID once a second; GPU comes from a sysfs utilization file read about every 33 ms and averaged;
 * memory comes from ActivityManager once a second. stopProfile cancels all three timers and zeroes
 * their results.
 */
package com.obbetix.blackdesertm;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class ProfileHelper
{	
	private Activity       _mainActivity;
	/**
	 * GPU samples are averaged once the count exceeds this, so each average covers 31 samples,
	 * about one second at the 33 ms period.
	 */
	private final int      SAMPLING_COUNT                 = 30;
	/**
	 * Upper limit on the detected core count, which is the divisor for the CPU percentage.
	 */
	private final int      MAX_PROCESS_NUM                = 10;
	private Timer   	   _samplingTimer                 = null;
	private Timer   	   _cpuUsageTimer	              = null;
	private Timer   	   _memoryUsageTimer              = null;
	/**
	 * Empty until getFindMaliFolder finds a match; it then holds the full path of the utilization
	 * file, which later calls reuse.
	 */
	private String         _gpuInfoPath                   = "";
	/**
	 * Cached PID as a string, where empty means not read yet; _processIDIndex holds the same PID
	 * as an int for ActivityManager.
	 */
	private String         _processID                     = "";
	private float          _cpuUsage                      = 0.0f;
	private float          _memoryUsage                   = 0.0f;
	private float          _privatememoryclean            = 0.0f;
	private float          _privatememorydirty            = 0.0f;
	private float          _nativeheapdirty               = 0.0f;
	private int            _processIDIndex                = 0;
	private int  		   _coreCount                     = 0;
	/**
	 * _averageGpuUsage is the last completed average that is reported; _samplingGpuUsage is the
	 * running sum for the window in progress.
	 */
	private int            _averageGpuUsage               = 0;
	private int            _samplingGpuUsage              = 0;
	private int            _samplingCount                 = 0;
	private boolean        _isStartCpuUsage		      = false;
	private boolean        _isStartSampling               = false;
	private boolean        _isStartGetMemoryUsage         = false;
	/**
	 * Starts true and is cleared once reading the utilization file fails; after that no file reads
	 * are made and readGpuUsage reports Adreno with 0.
	 */
	private boolean        _isMali                        = true;
	
	public ProfileHelper( Activity mainActivity ) 
	{
		_mainActivity = mainActivity;
	}
	
	protected void finalize() throws Throwable 
	{
		stopSamplingGpuUsage();
		stopCpuUsage();
		super.finalize();
	}	
	
	private String getPID() 
	{
        if( false == _processID.isEmpty() )
		{
            return _processID;
		}
		
		_processID = Integer.toString( android.os.Process.myPid() );
		_processIDIndex = android.os.Process.myPid();
		return _processID;
	}	
	
	/**
	 * Counts the entries in /sys/devices/system/cpu named cpu plus digits, so cpu0 to cpu7 gives
	 * 8, then caps the result at MAX_PROCESS_NUM. A nonzero count is cached, so the directory is
	 * scanned only once.
	 */
	private void getNumCores() 
	{
		if( 0 != _coreCount ) return;
		
		//Private Class to display only CPU devices in the directory listing
		class CpuFilter implements FileFilter 
		{
			@Override
			public boolean accept( File pathname ) 
			{
				//Check if filename is "cpu", followed by one or more digits
				if( Pattern.matches( "cpu[0-9]+", pathname.getName() ) ) 
				{
					return true;
				}
				return false;
			}
		}

		try 
		{
			//Get directory containing CPU info
			File dir = new File( "/sys/devices/system/cpu/" );
			//Filter to only list the devices we care about
			File[] files = dir.listFiles( new CpuFilter() );
			//Store the number of cores (virtual CPU devices)
			_coreCount = files.length;
		} 
		catch( Exception e ) 
		{
			//Fall back to 1 if we detected nothing
			_coreCount = 1;
		}
		
		if( MAX_PROCESS_NUM < _coreCount )
		{
			_coreCount = MAX_PROCESS_NUM;
		}
	}
	
	/**
	 * Uses the first entry under /sys/devices/platform whose name contains ".mali", building
	 * /sys/devices/platform/<name>/utilization. A cached path returns true without rescanning.
	 */
	private boolean getFindMaliFolder()
	{
		if( false == _gpuInfoPath.isEmpty() )
		{
			return true;
		}
		
		File[] files = new File( "/sys/devices/platform" ).listFiles();
		if( null != files )
		{
			for( int i = 0; i < files.length; i++ )
			{
				if( true == files[ i ].getName().contains( ".mali" ) )
				{
					_gpuInfoPath = "/sys/devices/platform/";
					
					_gpuInfoPath += files[ i ].getName();
					_gpuInfoPath += "/utilization";
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Runs top once in batch mode for this PID only, with -q and -o %CPU so that stdout should
	 * hold just the percentage. It reads the whole output, closes the streams and destroys the
	 * process, then divides by the core count, e.g. "150.0" on 8 cores gives 18.75.
	 */
	public void getCpuUsage()
	{
		try
		{
			Runtime runtime = Runtime.getRuntime();
			Process process = runtime.exec( "top -n 1 -q -o %CPU -b -p " + getPID() );
			BufferedReader reader = new BufferedReader( new InputStreamReader( process.getInputStream() ) );

			char[] chars = new char[ 16 ];
			StringBuffer buffer = new StringBuffer();
			int count = 0;
			while ( ( count = reader.read( chars ) ) > 0 ) 
			{
				buffer.append( chars, 0, count );
			}
			reader.close();
			process.getOutputStream().close();
			process.getInputStream().close();
			process.getErrorStream().close();
			process.destroy();
			
			String str = buffer.toString().trim();
			if( true == str.matches( "[-+]?[0-9]*\\.?[0-9]+" ) )
			{
				_cpuUsage = Float.parseFloat( str );
				_cpuUsage = _cpuUsage / _coreCount;
			}
			else
			{
				_cpuUsage = Integer.parseInt( str ) / _coreCount;
			}
		}
		catch( IOException e )
		{
			_cpuUsage = 0.0f;
			Log.e( "Abyss", "[CPU Profile] IOException Error" );
			e.printStackTrace();
		} 
		catch( NumberFormatException e )
		{
			_cpuUsage = 0.0f;
			Log.e( "Abyss", "[CPU Profile] NumberFormatException Error" );
			e.printStackTrace();
		}
	}
	
	private void startCpuUsage()
	{
		if( true == _isStartCpuUsage )
		{
			return;
		}	
		_isStartCpuUsage = true;
	
		// The core count must be known before the first timer run, because getCpuUsage divides by
		// it.
		getNumCores();
		
		class ScheculeJob extends TimerTask
		{
			@Override
			public void run()
			{
				getCpuUsage();
			}
		}
		ScheculeJob scheculeJob = new ScheculeJob();
		
		_cpuUsageTimer = new Timer();
		// The first run starts immediately and then repeats every 1000 ms on the timer's own
		// thread.
		_cpuUsageTimer.schedule( scheculeJob, 0l, 1000l );
	}
	
	private void stopCpuUsage()
	{
		if( true == _isStartCpuUsage )
		{
			_cpuUsageTimer.cancel();
			_cpuUsageTimer = null;
			// Zeroed so that a read after stopping shows 0 until polling restarts.
			_cpuUsage      = 0.0f;
			_isStartCpuUsage = false;
		}
	}
	
	public String readCpuUsage()
	{
		startCpuUsage();
		// The output looks like "CpuUsage":18.75, with the trailing comma left for the caller's
		// concatenation.
		return "\"CpuUsage\":" + _cpuUsage + ",";
	}
	
	/**
	 * Adds one sample, the first line of the utilization file parsed as an int, to the running
	 * sum. When the GPU isn't Mali the sample is "0". A line that fails to parse resets the sum to
	 * 0, but the sample is still counted.
	 */
	private void getGpuUsage()
	{
		String output = "0";
		if( true == _isMali )
		{
			if( true == getFindMaliFolder() )
			{
				try
				{
					RandomAccessFile reader = new RandomAccessFile( _gpuInfoPath, "r" );
					output = reader.readLine();
					reader.close();
				}
				catch( IOException ex )
				{
					_isMali = false;
					ex.printStackTrace();
				}
			}
		}
		else
		{
			// Logged on every sample once _isMali is false, about thirty times a second.
			Log.e( "Abyss", "[GPU Profile] Not Support Adreno Processor!" );
		}	
		
		try
		{
			_samplingGpuUsage += Integer.parseInt( output );
		}
		catch(NumberFormatException nfe)
		{
			_samplingGpuUsage = 0;
		}
		_samplingCount++; 
		// Example: after 31 samples summing to 1550, the average becomes 1550 / 31 = 50 and the
		// window restarts.
		if( SAMPLING_COUNT < _samplingCount )
		{
			_averageGpuUsage  = _samplingGpuUsage / _samplingCount;
			_samplingCount    = 0; 
		    _samplingGpuUsage = 0;
		}
	}
	
	private void startSamplingGpuUsage()
	{
		if( true == _isStartSampling )
		{
			return;
		}
		_isStartSampling = true;
		
		class ScheculeJob extends TimerTask
		{
			@Override
			public void run()
			{
				getGpuUsage();
			}
		}
		ScheculeJob scheculeJob = new ScheculeJob();
		
		_samplingTimer = new Timer();
		// Sampling runs about every 33 ms, roughly 30 samples per second.
		_samplingTimer.schedule( scheculeJob, 0l, 33 );
	}
	
	private void stopSamplingGpuUsage()
	{
		if( true == _isStartSampling )
		{
			_samplingTimer.cancel();
			_samplingTimer = null;
			_averageGpuUsage = 0;
		    _samplingGpuUsage = 0;
			_isStartSampling = false;
		}
	}
	
	public String readGpuUsage()
	{
		startSamplingGpuUsage();
		// Reports the last completed Mali average; once _isMali is false it reports Adreno with a
		// fixed 0.
		return true==_isMali? "\"GpuType\":" + "\"Mali\"" + ",\"GpuUsage\":" + _averageGpuUsage + "," : "\"GpuType\":" + "\"Adreno\"" + ",\"GpuUsage\":" + 0 + ",";
	}
	
	private void startGetMemoryUsage()
	{
		if( true == _isStartGetMemoryUsage )
		{
			return;
		}	
		_isStartGetMemoryUsage = true;
	
		class GetMemoryUsageJop extends TimerTask
		{
			@Override
			public void run()
			{
				getMemoryUsage();
			}
		}
		GetMemoryUsageJop getMemoryUsageJop = new GetMemoryUsageJop();	
		
		_memoryUsageTimer = new Timer();
		_memoryUsageTimer.schedule( getMemoryUsageJop, 0l, 1000l );
	}
	
	/**
	 * Debug.MemoryInfo values are in kilobytes, so dividing by 1024 gives megabytes, e.g. 204800
	 * KB gives 200.0. Usage is private clean plus private dirty; native heap dirty is reported
	 * separately and is not added in.
	 */
	private void getMemoryUsage()
	{
		ActivityManager activityManager = (ActivityManager)_mainActivity.getSystemService( Context.ACTIVITY_SERVICE );	
		getPID();
		int[] pids = { _processIDIndex };
		Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo( pids );
		// An empty result zeroes every memory figure instead of keeping stale values.
		if( 0 == memoryInfoArray.length )
		{
			_memoryUsage        = 0.0f;
			_privatememoryclean = 0.0f;
			_privatememorydirty = 0.0f;
			_nativeheapdirty    = 0.0f;
			return;
		}	
		_nativeheapdirty    = memoryInfoArray[ 0 ].nativePrivateDirty / 1024.0f;
		_privatememoryclean = memoryInfoArray[ 0 ].getTotalPrivateClean() / 1024.0f;
		_privatememorydirty = memoryInfoArray[ 0 ].getTotalPrivateDirty() / 1024.0f;
		_memoryUsage        = _privatememoryclean + _privatememorydirty;
	}
	
	private void stopGetMemoryUsage()
	{
		if( true == _isStartGetMemoryUsage )
		{
			_memoryUsageTimer.cancel();
			_memoryUsageTimer      = null;
			_memoryUsage           = 0.0f;
			_privatememoryclean    = 0.0f;
			_privatememorydirty    = 0.0f;
			_nativeheapdirty       = 0.0f;
			_isStartGetMemoryUsage = false;
		}
	}
	
	public String readMemoryUsage()
	{
		startGetMemoryUsage();
		// Without an activity only a zero memoryUsage field is returned, and the clean, dirty and
		// native fields are left out.
		if( null == _mainActivity )
		{
			return "\"memoryUsage\":" + 0.0 + ",";
		}
		return "\"memoryUsage\":" + _memoryUsage + ",\"clean memory\":" + _privatememoryclean + ",\"dirty memory\":" + _privatememorydirty + ",\"native heap memory\":" + _nativeheapdirty + ",";
	}
	
	/**
	 * This is the only place the memory timer is cancelled, since finalize stops only the GPU and
	 * CPU timers.
	 */
	public void stopProfile()
	{
		stopSamplingGpuUsage();
		stopCpuUsage();
		stopGetMemoryUsage();
	}
}
