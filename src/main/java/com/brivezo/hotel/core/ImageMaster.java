/*
 * Keeps all state in static maps shared by every caller: url to cached BitmapCatch, url to
 * requests waiting on a running download, and per-Activity-class snapshots of entries in use.
 * loadImage hands back a live cached bitmap at once; otherwise it joins a running download for
 * that url or starts a BrivezoImageAsyncQuery. onImageFetchCompleted notifies the waiters and
 * closes the url's list, while onImageFetchFailed only closes it. add keeps the byte budget by
 * evicting zero-use entries largest first, in two steps: release() flags and recycles each entry,
 * then clearRecyledImage removes the flagged entries. The maps are created only by the private
 * constructor, so getImageMaster must run before any other static method.
 */
package com.brivezo.hotel.core;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.log.Log;
import com.brivezo.hotel.protocol.asynctask.IBrivezoOnImageUpdate;
import com.brivezo.hotel.protocol.asynctask.BrivezoImageAsyncQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 图片内存缓存管理：</p>
 * 1、所有Activity共享同一个ImageMaster，其中的内存缓存可以为所有ui元素共享；</p>
 * 2、限制内存图片的使用大小，本应用设置为6M。</p>
 * 3、每次加载图片缓存到内存时，Master判断当前占用的空间，如果没有空间，主动释放没有引用的图片缓存（优先释放最大的缓存块）。</p>
 * 4、如果释放后内存缓存仍不能满足需求，则提示缓存空间已耗尽。
 * 5、如果需要释放所有未被引用的缓存，调用releaseUnusedImageCatch()，但是这会导致后面图片的重新下载。
 * 6、Activity的释放由实例自己调用releaseUse()，ImageMaster也提供了onActivityRecyled()方法，将管理的所有实例的缓存自动释放。
 */
public class ImageMaster
{
    public final static int LOAD_IMAGE_RECYCLED = -1;
    public final static int LOAD_IMAGE_MEMORY_CATCHED = 0;
    public final static int LOAD_IMAGE_SDCARD_CATCHED = 1;
    public final static int LOAD_IMAGE_NEW_IMAGE_FROM_INTERNET = 2;
    public final static int LOAD_IMAGE_FETCHING_RUNNING = 3;
    
    /**
     * 6 * 1024 * 1024 = 6291456 bytes, compared against the summed memorySize of every map entry.
     */
    public final static int IMAGE_CATCH_SIZE = 6 * 1024 * 1024; // 6M
    public final static int COMPRESS_IN_SAMPLE_SIZE = 1;
    
	/**
	 * Public and accessed without a lock, unlike imageFetchingMap, which every access here
	 * synchronizes on.
	 */
	public static Map<String, BitmapCatch> memoryCatchMap; //缓存所有内存中的图片缓存
	private static Map<String, List<ImageFetchInfo>> imageFetchingMap; //所有正在下载中的图片
	private static Map<Class<?>, List<BitmapCatch>> activityCatchStateMap; //各个Actitity上次暂存的缓存状态
	private static ImageMaster Instance;
	
	private ImageMaster()
	{
	    imageFetchingMap = new HashMap<String, List<ImageFetchInfo>>();
		memoryCatchMap = new HashMap<String, BitmapCatch>();
		activityCatchStateMap = new HashMap<Class<?>, List<BitmapCatch>>();
	}
	
	/**
	 * 读取图片，如果缓存，则直接显示
	 * @param act 调用的Activity实例
	 * @param url 图片在线地址
	 * @return 返回加载状态
	 */
	public static int loadImage(String token, String type, String url, IBrivezoOnImageUpdate act)
	{
		// -1 covers both invalid input (blank url or null act) and a cached entry whose bitmap was
		// found recycled.
		int error_id = LOAD_IMAGE_RECYCLED;
		if(url == null || url.trim().equals("") || act == null)
		{
			return error_id;
		}
		String formatedUrl = url.trim();
		// Default result once a new query is started, unless a recycled entry was found first.
		error_id = LOAD_IMAGE_SDCARD_CATCHED;
		//检查内存缓存中是否有
		if(ImageMaster.isImageMemoryCatched(formatedUrl))
		{
		    BitmapCatch catchData = ImageMaster.getBitmapCatch(formatedUrl);
		    Bitmap bitmap = catchData.getData();
		    if(bitmap != null && !bitmap.isRecycled())
		    {
                // The hit counts as a use by the caller's class, balanced later by releaseUse,
                // clearUse or onActivityRecyled; updateImage runs synchronously on the calling
                // thread.
                catchData.addActivityUseCount(act.getClass());
                act.updateImage(token, type, formatedUrl, ImageMaster.getBitmapCatch(formatedUrl).getData(), false);
                return LOAD_IMAGE_MEMORY_CATCHED;
		    }
		    else
		    {
		        error_id = LOAD_IMAGE_RECYCLED;
		    }
		}
		
		// Reached only without a live hit; drops a stale entry whose bitmap was recycled (no
		// effect if the url is absent).
		memoryCatchMap.remove(formatedUrl);
		
		
		//内存缓存中没有，是否有新图片正在下载中，放在队列中等待更新
		if(ImageMaster.fetchNewImage(formatedUrl, new ImageFetchInfo(token, type, act)))
		{
		    return LOAD_IMAGE_FETCHING_RUNNING;
		}
	
		//检查本地缓存中是否有，否则重新下载
		BrivezoImageAsyncQuery imageQuery = new BrivezoImageAsyncQuery(token, type, act);
		imageQuery.execute(formatedUrl);

		return error_id;
	}
	
    /**
     * 读取图片，如果缓存，则直接显示
     * @param act 调用的Activity实例
     * @param url 图片在线地址
     * @return 返回加载状态
     */
    public static int loadImage(String token, String type, String url, IBrivezoOnImageUpdate act, boolean delayShowed)
    {
        int error_id = LOAD_IMAGE_RECYCLED;
        if(url == null || url.trim().equals(""))
        {
            return error_id;
        }
        String formatedUrl = url.trim();
        error_id = LOAD_IMAGE_SDCARD_CATCHED;
        //检查内存缓存中是否有
        if(ImageMaster.isImageMemoryCatched(formatedUrl))
        {
            BitmapCatch catchData = ImageMaster.getBitmapCatch(formatedUrl);
            Bitmap bitmap = catchData.getData();
            if(bitmap != null && !bitmap.isRecycled())
            {
                catchData.addActivityUseCount(act.getClass());
                act.updateImage(token, type, formatedUrl, ImageMaster.getBitmapCatch(formatedUrl).getData(), false);
                return LOAD_IMAGE_MEMORY_CATCHED;
            }
            else
            {
                error_id = LOAD_IMAGE_RECYCLED;
            }
        }
        
        memoryCatchMap.remove(formatedUrl);
        
        
        //内存缓存中没有，是否有新图片正在下载中，放在队列中等待更新
        if(ImageMaster.fetchNewImage(formatedUrl, new ImageFetchInfo(token, type, act)))
        {
            return LOAD_IMAGE_FETCHING_RUNNING;
        }
    
        //检查本地缓存中是否有，否则重新下载
        BrivezoImageAsyncQuery imageQuery = new BrivezoImageAsyncQuery(token, type, act, delayShowed);
        imageQuery.execute(formatedUrl);

        return error_id;
    }
	
	
    public static void clearOtherActivityImage(IBrivezoOnImageUpdate act){
    }
    
	
	/**
	 * 释放图片的使用，同时释放一个LazyImageView的图片引用
	 * @param url 被释放使用的图片网址
	 * @param act 释放调用者Activity
	 * @return 返回引用计数，返回负数表示出错
	 */
	public static int releaseUse(String url, IBrivezoOnImageUpdate act)
	{
		// Returns the count after the decrement, which reduceUse clamps at 0; a class that never
		// used the url gets 0, and only an uncached url gives -1.
		int count = 0;
		if(memoryCatchMap.containsKey(url))
		{
			//检查bitmapCathce的use数量
			BitmapCatch bitmap = memoryCatchMap.get(url);
			bitmap.reduceUse(act.getClass());
            count = bitmap.getActivityUseCount(act.getClass());
		}
		else
		{
			Log.w("releaseUse error, no url found, url: " + url);
			count = -1;
		}

		return count;
	}
	
	
   /**
     * 清空调用者对图片的使用计数
     * @param url 被释放使用的图片网址
     * @param act 释放调用者Activity
     * @return 返回清空前的引用计数，返回负数表示出错
     */
    public static int clearUse(String url, IBrivezoOnImageUpdate act)
    {
        int count = -1;
        if(memoryCatchMap.containsKey(url))
        {
            //检查bitmapCathce的use数量
            BitmapCatch bitmap = memoryCatchMap.get(url);
            // Returns the count before zeroing, or -1 when the url or class is unknown; the key
            // stays at 0, so the entry becomes evictable once every other class is also at 0.
            count = bitmap.clearUse(act.getClass());
        }
        else
        {
            Log.d("clearUse error, no url found, url: " + url);
        }

        return count;
    }
	
	/**
	 * 增加图片的使用
	 * @param url 被使用的图片网址
	 * @param act 调用者Activity
	 * @return 返回引用计数，返回负数表示出错
	 */
	public static int addUse(String url, IBrivezoOnImageUpdate act)
	{
		int count = -1;
		if(memoryCatchMap.containsKey(url))
		{
			//检查bitmapCathce的use数量
			BitmapCatch bitmap = memoryCatchMap.get(url);
			// Creates no entry for an uncached url; -1 is returned in that case.
			bitmap.addActivityUseCount(act.getClass());
            count = bitmap.getActivityUseCount(act.getClass());
		}
		return count;
	}
	
	/**
	 * 返回ImageMaster的单例实例
	 * @return 该类的单例实例
	 */
	public static ImageMaster getImageMaster()
	{
		// Lazy and unsynchronized; until this runs the static maps are null and every other static
		// method throws NullPointerException.
		if(Instance == null)
		{
			Instance = new ImageMaster();
		}
		return Instance;
	}
	
	
	/**
	 * 查找图片是否由缓存
	 * @param url 图片的网址
	 * @return true:找到，false:没有找到
	 */
	public static boolean isImageMemoryCatched(String url)
	{
		// Entries flagged by release() stay in the map until clearRecyledImage runs, so the flag
		// is checked as well as the key.
		return memoryCatchMap.containsKey(url) && !memoryCatchMap.get(url).recycled;
	}
	
	/**
	 * 加入新的缓存，加入新的缓存前先检查是否存在未使用的缓存，并移除（优先移除最大的缓存块）
	 * @param bitmapCathce
	 */
	public static void add(BitmapCatch bitmapCathce)
	{
		Log.d("before add," + getLeftMemoryCatch() + "B left");
		// The test is strict: with 1000000 bytes left, an image of exactly 1000000 bytes does not
		// fit.
		if(hasEnoughMemory(bitmapCathce.getMemorySize()))
		{
			memoryCatchMap.put(bitmapCathce.getUrl(), bitmapCathce);
		}
		else
		{
			// Evicts zero-use entries largest first, then checks the space again.
			ImageMaster.releaseUnusedImageCatch(bitmapCathce.getMemorySize());
			if(hasEnoughMemory(bitmapCathce.getMemorySize()))
			{
				memoryCatchMap.put(bitmapCathce.getUrl(), bitmapCathce);
			}
			else
			{
				// When there is still no room the bitmap is not stored, so the next loadImage for
				// this url fetches it again.
				Toast.makeText(BriveZoApp.Instance, "缓存空间已耗尽", Toast.LENGTH_SHORT).show();
				Log.w("image catch has not enough menory: " + getLeftMemoryCatch() + "B left, new image require " + bitmapCathce.getMemorySize() + "B");
			}
		}
		
	}

	/**
	 * 返回已使用的缓存大小
	 * @return 大小，单位：byte(B)
	 */
	public static int getUsedMemeryCatch()
	{
		// Includes entries that are flagged recycled but not yet removed, so their bytes count as
		// used until clearRecyledImage runs.
		int used_sum = 0;
		Iterator<BitmapCatch> it = memoryCatchMap.values().iterator();
		BitmapCatch bitmapCatch = null;
		while(it.hasNext())
		{
			bitmapCatch = it.next();
			used_sum += bitmapCatch.getMemorySize();
		}
		return used_sum;
	}
	
	
	/**
	 * 返回剩余的缓存空间大小
	 * @return 大小，单位：byte(B)
	 */
	public static int getLeftMemoryCatch()
	{
		return ImageMaster.IMAGE_CATCH_SIZE - getUsedMemeryCatch();
	}
	
	
	/**
	 * 查找是否有多余空间，用作存放指定需要存放的对象
	 * @param inMemorySize 空间大小
	 * @return 是否有多余空间
	 */
	public static boolean hasEnoughMemory(int inMemorySize)
	{
		return getLeftMemoryCatch() > inMemorySize;
	}
	
	
	/**
	 * 试图释放所有没有被引用的缓存图片
	 * @return 释放图片的数目
	 */
	public static int releaseUnusedImageCatch()
	{
		int free_count = 0;
		Iterator<String> it = memoryCatchMap.keySet().iterator();
		String url;
		BitmapCatch bitmap;
		// release() only flags and recycles; removing keys inside this iteration would throw
		// ConcurrentModificationException, so removal is left to clearRecyledImage.
		while(it.hasNext())
		{
			url = it.next();
			bitmap = memoryCatchMap.get(url);
			if(bitmap.getUseCountSum() == 0)
			{
				bitmap.release();
				free_count++;
			}
		}

		ImageMaster.clearRecyledImage();

		Log.w("releaseUnusedImageCatch called, release " + free_count + " images.");
		return free_count;
	}
	
	
	
	
	/**
	 * 试图释放没有被引用的缓存图片，从最大的开始释放，直到满足指定需求
	 * @return 释放图片的数目
	 */
	public static int releaseUnusedImageCatch(int require)
	{
		int free_count = 0;
		Iterator<String> it = memoryCatchMap.keySet().iterator();
		String url;
		BitmapCatch bitmap;
		//把未使用的缓存合并
		List<BitmapCatch> listCandidate = new ArrayList<BitmapCatch>();
		int freeSizeCandidate = 0;
		// Candidates are entries with a total use of 0 across all classes; their summed size is
		// the most this call can free.
		while(it.hasNext())
		{
			url = it.next();
			bitmap = memoryCatchMap.get(url);
			if(bitmap.getUseCountSum() == 0)
			{
				listCandidate.add(bitmap);
				freeSizeCandidate += bitmap.getMemorySize();
			}
		}
		
		//释放listCandidate
		free_count = releasePart(listCandidate, require, freeSizeCandidate);
		ImageMaster.clearRecyledImage();
		
		Log.w("releaseUnusedImageCatch called, release " + free_count + " images.");		
		return free_count;
	}
	
	
	private static int releasePart(List<BitmapCatch> list, int require, int freeSizeCandidate)
	{
		int free_count = 0;
		int leftSize = ImageMaster.getLeftMemoryCatch();
		// Returns -1 and frees nothing when all candidates plus the space already free still fall
		// short of require.
		if((freeSizeCandidate + leftSize) >= require)
		{
			//先把容量从大到小排序
			Collections.sort(list, new Comparator<BitmapCatch>()
			{
				public int compare(BitmapCatch object1, BitmapCatch object2)
				{
					int size1 = object1.getMemorySize();
					int size2 = object2.getMemorySize();
					return (size1 > size2 ? -1 : (size1 < size2 ? 1 : 0));
				}
			});
			
			// Target = max(2/5 of the budget, require); 6291456 * 2 / 5 = 2516582 bytes. The space
			// already free is not subtracted, so even a small request can free about 2.4M.
			int finalLeftSize = (ImageMaster.IMAGE_CATCH_SIZE * 2 / 5);
			if(finalLeftSize < freeSizeCandidate){
				// This cap changes only the value printed in the log below.
				freeSizeCandidate = finalLeftSize;
			}
			
			finalLeftSize = finalLeftSize > require ? finalLeftSize : require;
			
			BitmapCatch bitmapCatch;
			// Example: candidates of 1572864, 1048576 and 524288 bytes with require 300000 give a
			// target of 2516582; after the first release 943718 remains, after the second -104858,
			// so the loop stops with free_count 2 and the smallest entry kept.
			for(int i = 0; i < list.size(); i++)
			{
				bitmapCatch = list.get(i);
				Log.w("release img: " + bitmapCatch.getUrl());
				bitmapCatch.release();
				free_count++;
				finalLeftSize -= bitmapCatch.getMemorySize();
				//释放的大小已达到目标时停止
				if(finalLeftSize <= 0)
				{
					break;
				}
			}
			Log.w("releasePart: free " + free_count + " images, freeSizeCandidate: " + freeSizeCandidate);
		}
		else
		{
			free_count = -1;
			Log.w("not enougt memory to alloc! ");
		}
		return free_count;
	}
	
	
	/**
	 * 当有Activity结束时，释放该Activity持有的图片缓存
	 */
	public static void onActivityRecyled(IBrivezoOnImageUpdate act)
	{
		// Drops this class's counts from every entry without recycling anything; entries whose
		// total reaches 0 become eviction candidates.
		Iterator<BitmapCatch> it = memoryCatchMap.values().iterator();
		BitmapCatch bitmap;
		while(it.hasNext())
		{
			bitmap = it.next();
			bitmap.releaseActivityUse(act.getClass());
		}
	}
	
	
	/**
	 * 清空所有标记为recycled的缓存图片
	 * @return
	 */
	public static int clearRecyledImage()
	{
		int count = 0;
		Iterator<BitmapCatch> it = memoryCatchMap.values().iterator();
		BitmapCatch bitmap;
		// Urls are collected and removed after the loop to avoid ConcurrentModificationException;
		// this relies on each entry being stored under its own getUrl(), as add does.
		List<String> deleteList = new ArrayList<String>();
		while(it.hasNext())
		{
			bitmap = it.next();
			if(bitmap.isRecycled())
			{
			    deleteList.add(bitmap.getUrl());
				count++;
			}
		}
		
		for(String delStr : deleteList)
		{
		    memoryCatchMap.remove(delStr);
		}
		
		return count;
	}
	

	/**
	 * 将当前所有图片的使用与url打印出来
	 */
	public static void checkState()
	{
		Iterator<BitmapCatch> it = memoryCatchMap.values().iterator();
		BitmapCatch bitmap;
		while(it.hasNext())
		{
			bitmap = it.next();
			Log.d("" + bitmap.getUseCountSum() + ", " + bitmap.getUrl());	
		}
	}
	

	/**
	 * 暂存Activity上次查询的缓存状态
	 * @param act
	 */
	public static void saveActivityCatchState(IBrivezoOnImageUpdate act)
	{
		// Snapshot of the entries this class currently uses (count > 0), replacing any earlier
		// snapshot for the class.
		ImageMaster.saveActivityCatchState(act, ImageMaster.getActivityStillUsingCatchList(act));
	}
	
	
	/**
	 * 暂存Activity上次查询的缓存状态
	 * @param act
	 * @param catchList
	 */
	public static void saveActivityCatchState(IBrivezoOnImageUpdate act, List<BitmapCatch> catchList)
	{
		// One slot per Activity class, so instances of the same class overwrite each other's
		// snapshot.
		activityCatchStateMap.put(act.getClass(), catchList);
	}
	
	public static List<BitmapCatch> getActivityStillUsingCatchList(IBrivezoOnImageUpdate act)
	{
		List<BitmapCatch> usingList = new ArrayList<BitmapCatch>();
		Iterator<BitmapCatch> it = memoryCatchMap.values().iterator();
		BitmapCatch catchData;
		while(it.hasNext())
		{
			catchData = it.next();
			// Entries registered at 0, such as with delayShown, are left out.
			if(catchData.getActivityUseCount(act.getClass()) > 0)
			{
				usingList.add(catchData);
			}
		}
		
		return usingList;
	}
	
	
	/**
	 * 返回Activity上次暂存的缓存状态
	 * @param act
	 * @return 空，代表从来没有暂存过
	 */
	public static List<BitmapCatch> restoreActivityCatchState(IBrivezoOnImageUpdate act)
	{
		// Null when no snapshot was ever saved for this class.
		return activityCatchStateMap.get(act.getClass());
	}
	
	/**
	 * 返回指定的缓存
	 * @param imageURL
	 * @return
	 */
	public static BitmapCatch getBitmapCatch(String imageURL)
	{
		return memoryCatchMap.get(imageURL);
	}
	
	/**
	 * 获取新图片，如果该图片存在获取队列中，则仅将请求加入队列，不创建下载的异步
	 * @param url 图片网址
	 * @param info 需要通知获取完成的更新器信息
	 * @return true - 该图片正在队列中，false - 新创建请求队列
	 */
	public static boolean fetchNewImage(final String url, ImageFetchInfo info)
	{
	    // 该网址在下载结束时从下载队列中移除：成功时由onImageFetchCompleted，失败时由onImageFetchFailed
	    synchronized(imageFetchingMap)
	    {
	        if(imageFetchingMap.containsKey(url))
	        {
	            Log.d("fetching url existed, add to update list, url: " + url);
	            if(imageFetchingMap.get(url) != null)
	            {
	                imageFetchingMap.get(url).add(info);
	            }
	            return true;
	        }
	        else
	        {
	            Log.d("create new fetching list, url: " + url);
	            // The list starts empty and this caller's info is not added, so
	            // onImageFetchCompleted only calls the requests queued after it.
	            List<ImageFetchInfo> tokenList = new ArrayList<ImageFetchInfo>();
	            imageFetchingMap.put(url, tokenList);
	            return false;
	        }
	    }
	}
	
	
	/**
	 * 图片获取完成，自动通知所有element更新图片
	 * @param url
	 * @param data
	 * @return -1 - 未找到列表，其他 - 成功，列表数量
	 */
	public static int onImageFetchCompleted(String url, Bitmap data)
	{
	    synchronized(imageFetchingMap)
	    {
	        if(imageFetchingMap.containsKey(url))
	        {
	            List<ImageFetchInfo> list = imageFetchingMap.get(url);
	            int size = list.size();
	            // Updaters are called while the lock is held, so a concurrent fetchNewImage or
	            // completion for any url waits until every updateImage returns; all of them
	            // receive the same Bitmap.
	            for(ImageFetchInfo fetch : list)
	            {
	                fetch.getUpdater().updateImage(fetch.getToken(), fetch.getType(), url, data, false);
	            }
	            imageFetchingMap.remove(url);
	            // The count covers only queued callers, not the one that started the download; -1
	            // means no list exists, for example after completion or failure was already
	            // handled.
	            return size;
	        }
	        else
	        {
	            Log.w("onImageFetchCompleted error: fetch list not exist.");
	            return -1;
	        }
	    }
	}
	
	/**
	 * 图片获取失败，将该网址从下载队列中移除，之后的请求重新下载
	 * @param url
	 */
	public static void onImageFetchFailed(String url)
	{
	    synchronized(imageFetchingMap)
	    {
	        // Queued callers are not notified; the next loadImage for this url starts a new
	        // download.
	        imageFetchingMap.remove(url);
	    }
	}
}
