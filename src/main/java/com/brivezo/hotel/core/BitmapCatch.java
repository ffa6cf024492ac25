/*
 * Holds one cached Bitmap together with its source url, its byte size measured at construction,
 * its creation time and use counts kept per Activity class. ImageMaster adds up these counts to
 * decide which entries it may evict. Counts are keyed by Class, so every instance of one Activity
 * class shares a single count. release() recycles the bitmap and sets the recycled flag, and
 * ImageMaster.clearRecyledImage later removes entries carrying that flag.
 */
package com.brivezo.hotel.core;

import android.graphics.Bitmap;

import com.brivezo.hotel.log.Log;
import com.brivezo.hotel.util.ImageUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BitmapCatch
{
	private Bitmap data;		//图片原始数据
	private int memorySize;			//图片内存大小
	private String url;				//图片来源
	private long lastUpdateTime;	//内存数据最后更新时间
	/**
	 * Keyed by the caller's class rather than the instance, so two open instances of the same
	 * Activity add to one number.
	 */
	private Map<Class<?>, Integer> useCountMap;     //引用计数，当计数为0时可以删除此内存
	/**
	 * Package-private so that ImageMaster.isImageMemoryCatched can read it directly.
	 */
	boolean recycled;   //是否已被回收
	
	private String token; //图片标识
	private String type;  //图片类型
	
	//获取图片线上地址
	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public BitmapCatch(Bitmap data_in, Class<?> act, String url_in)
	{
		data = data_in;
		useCountMap = new HashMap<Class<?>, Integer>();
		useCountMap.put(act, 1);
		url = url_in;
		// Measured once here; ImageMaster adds this value to the 6M budget total for as long as
		// the entry stays in its map.
		memorySize = ImageUtil.getBitmapMemorySize(data_in);
		Date date = new Date();
		lastUpdateTime = date.getTime();
		recycled = false;
	}
	
	public BitmapCatch(Bitmap data_in, Class<?> act, String url_in, String in_token, String in_type)
	{
		this(data_in, act, url_in);
		token = in_token;
		type = in_type;
	}
	/**
	 * With delayShown the class is registered at 0, so getUseCountSum is 0 and the entry can be
	 * evicted until addActivityUseCount is called.
	 */
	public BitmapCatch(Bitmap data_in, Class<?> act, String url_in, boolean delayShown)
	{
		data = data_in;
		useCountMap = new HashMap<Class<?>, Integer>();
		if (delayShown)
		{
		    useCountMap.put(act, 0);
		}
		else
		{
		    useCountMap.put(act, 1);
		}
		url = url_in;
		memorySize = ImageUtil.getBitmapMemorySize(data_in);
		Date date = new Date();
		lastUpdateTime = date.getTime();
		recycled = false;
	}
	
	public BitmapCatch(Bitmap data_in, Class<?> act, String url_in, String in_token, String in_type, boolean delayShown)
	{
		this(data_in, act, url_in, delayShown);
		token = in_token;
		type = in_type;
	}
	
	/**
	 * The bitmap is recycled and the counts dropped only when the bitmap is not already recycled,
	 * but the flag is set in both cases, and clearRecyledImage checks only the flag.
	 */
	public void release()
	{
		if(!data.isRecycled())
		{
			data.recycle();
			data = null;
			useCountMap.clear();
			useCountMap = null;
		}
		recycled = true;
	}
	
	public long getLastUpdateTime()
	{
		return lastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime)
	{
		this.lastUpdateTime = lastUpdateTime;
	}

	public int getMemorySize()
	{
		return memorySize;
	}

	public Bitmap getData()
	{
		return data;
	}
	
	/**
	 * Total over all classes; a result of 0 is what ImageMaster uses to treat the entry as unused
	 * and evictable.
	 */
	public int getUseCountSum()
	{
	    int sum = 0;
	    
	    for(int count : useCountMap.values())
	    {
	        sum += count;
	    }
	    
	    return sum;
	}
	
	/**
	 * An unknown class reads as 0, the same as a registered class with a count of 0.
	 */
	public int getActivityUseCount(Class<?> act)
	{
	    if(!useCountMap.containsKey(act))
	    {
	        return 0;
	    }
	    
	    return useCountMap.get(act);
	}
	
	public void addActivityUseCount(Class<?> act)
	{
        //检查act的use数量
        if(useCountMap.containsKey(act))
        {
            int count = this.getActivityUseCount(act);
            useCountMap.put(act, ++count);
        }
        //插入一个新的use
        else
        {
            useCountMap.put(act, 1);
        }
	}
	
	/**
	 * Returns the new count, clamped at 0 with a warning; returns -1 and leaves the map unchanged
	 * when the class was never registered.
	 */
	public int reduceUse(Class<?> act)
	{
	    int count = -1;
	    
		//检查act的use数量
		if(useCountMap.containsKey(act))
		{
			count = this.getActivityUseCount(act);
			count--;
			if(count < 0)
			{
				Log.w("image catch release error, count < 0.");
				useCountMap.put(act, 0);
				count = 0;
			}
			else
			{
				useCountMap.put(act, count);
			}
		}
		else
		{
			Log.w("mage catch release error.");
		}
		
	    return count;
	}
	
	/**
	 * Returns the count before zeroing, or -1 if the class is absent; the key is kept at 0, unlike
	 * releaseActivityUse, which removes it.
	 */
	public int clearUse(Class<?> act)
	{
        //检查act的use数量
        int count = -1;
        if(useCountMap.containsKey(act))
        {
            count = this.getActivityUseCount(act);
            useCountMap.put(act, 0);
        }
        return count;
	}
	
	/**
	 * Removes the class key completely and returns its former count, or 0 when the class is
	 * absent.
	 */
	public int releaseActivityUse(Class<?> act)
	{
	    int count = 0;
	    
	    if(useCountMap.containsKey(act))
        {
            count = this.getActivityUseCount(act);
            useCountMap.remove(act);
        }
	    
	    return count;
	}
	
	public boolean isRecycled()
	{
		return recycled;
	}

	public String getToken()
	{
		return token;
	}

	public void setToken(String token)
	{
		this.token = token;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}
	
}
