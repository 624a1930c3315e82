/*
 * Static helpers for finding and describing local files on Android. queryDocumentFiles collects
 * document-type files from the MediaStore. fillFileInfo then fills in each FileInfo's name and
 * readable size and, depending on a type code, an APK icon or an audio cover bitmap. The size
 * formatters turn byte counts into text with 1024-based units, and the bitmap helpers render
 * drawables or decode resources and embedded pictures.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.mm.switchphone.R;
import com.mm.switchphone.base.AppContext;
import com.mm.switchphone.modules.transmit.model.FileInfo;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileUtils {
	
	/**
	 * Prints up to two decimals and drops trailing zeros, so 1.5 prints as 1.5 and 2.0 prints as
	 * 2.
	 */
	public static final DecimalFormat sizeFormat = new DecimalFormat("####.##");
	
	
	/**
	 * Sums the size of every FileInfo in the shared application map, then splits the total into a
	 * number and a unit through splitSize.
	 */
	public static String[] getTotalSizeDesc() {
		long total = 0;
		
		for (Map.Entry<String, FileInfo> entry : AppContext.getInstance().fileInfoMap.entrySet()) {
			total += entry.getValue().getSize();
		}
		
		return FileUtils.splitSize(total);
	}

	/**
	 * Draws the drawable into a new bitmap of its intrinsic size. It uses ARGB_8888 when the
	 * drawable is not opaque, so transparency survives, and the smaller RGB_565 otherwise. A null
	 * drawable gives null.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable)
	{
	    if(drawable == null)
	        return null;

	    int width  = drawable.getIntrinsicWidth();
	    int height = drawable.getIntrinsicHeight();

	    Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
	    Canvas canvas = new Canvas(bitmap);

	    drawable.setBounds(0, 0, width, height);
	    drawable.draw(canvas);

	    return bitmap;
	}
	
	/**
	 * Uses 1024-based steps with exactly two decimals from #.00, so 1536 becomes 1.50KB. Values
	 * below 1024 print as whole bytes.
	 */
	public static String formatBytes(long bytes) {
        String retStr = "";
        DecimalFormat df = new DecimalFormat("#.00"); // 字符格式化，保留二位小数

        if (bytes < 1024) { // 小于1KB则转化成B
            retStr = bytes + "B";
        } else if (bytes < 1048576) { // 小于1MB则转化成KB
            retStr = df.format((double) bytes / 1024) + "KB";
        } else if (bytes < 1073741824) { // 小于1GB则转化成MB
            retStr = df.format((double) bytes / 1048576) + "MB";
        } else { // 其他转化成GB
            retStr = df.format((double) bytes / 1073741824) + "GB";
        }

        return retStr;
    }
	
	/**
	 * Reads the package archive at the path and points its ApplicationInfo source directories at
	 * that path, so the icon is loaded from that archive. A null context, an unreadable archive or
	 * any exception gives null.
	 */
	public static Drawable getApkIcon(Context context, String apkPath) {   
	      if(context == null) {   
	          return null;   
	      }   
	      try {   
	          PackageManager pm = context.getPackageManager();   
	          PackageInfo info = pm.getPackageArchiveInfo(apkPath,   
	                  PackageManager.GET_ACTIVITIES);   
	          if(info != null) {   
	              ApplicationInfo appInfo = info.applicationInfo;   
	              appInfo.sourceDir = apkPath;   
	              appInfo.publicSourceDir = apkPath;   
	              return appInfo.loadIcon(pm);   
	          }   
	      } catch (Exception e) {

	      }   
	      return null;   
	  }  
	
	/**
	 * Changes the entries in place and returns the same list. A null or empty list and null
	 * entries are skipped. name and nameWithEx both get the last path segment, and the size text
	 * comes from formatFileSize. Type 1 loads an APK icon and type 3 loads audio cover art, and
	 * every entry is then tagged with the type.
	 */
	public static List<FileInfo> fillFileInfo(Context context, List<FileInfo> retList, int type) {
		if (retList != null && retList.size() > 0) {
			for (FileInfo e : retList) {
				if (e != null) {
					e.setName(FileUtils.getFileName(e.getFilePath()));
					e.setNameWithEx(FileUtils.getFileName(e.getFilePath()));
					e.setSizeDesc(FileUtils.formatFileSize(e.getSize()));
					
					if (type == 1) {
						// A path with no readable package gives a null drawable, which
						// drawableToBitmap turns into a null bitmap.
						Bitmap bitmap = drawableToBitmap(FileUtils.getApkIcon(context, e.getFilePath()));   
						e.setBitmap(bitmap);
					} else if (type == 4) {
						
					} else if (type == 3) {
						e.setBitmap(getAudioCover(context, e.getFilePath()));
					}
					
					e.setFileType(type);
				}
			}
		}

		return retList;
	}
	
	/** 通过MimeType方式查询 **/
    public static List<FileInfo> queryDocumentFiles(Context context, String[] columns) {
    	List<FileInfo> listData = new ArrayList<FileInfo>();
    	Uri uri = MediaStore.Files.getContentUri("external");
        ContentResolver resolver = context.getContentResolver();
        String[] projection = { MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.TITLE };
        String[] selectionArgs = { "text/plain", "application/msword",
				"application/vnd.openxmlformats-officedocument.wordprocessingml.document",
				"application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
				"application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation",
				"application/zip", "application/x-gtar", "application/x-rar-compressed", "application/x-gzip",
				 "application/vnd.android.package-archive", "application/pdf"};
		// Builds one MIME_TYPE=? clause per entry of selectionArgs, joined by or, so the thirteen
		// types bind in order. Results come back newest-modified first.
		StringBuilder selection = new StringBuilder();
		for (int i = 0; i < selectionArgs.length; ++i) {
			if (i != 0) {
				selection.append(" or ");
			}
			selection.append(MediaStore.Files.FileColumns.MIME_TYPE + "=?");
		}
        Cursor mCursor = resolver.query(
        		uri, projection, selection.toString(), selectionArgs, "date_modified DESC");
        if (mCursor != null) {
            FileInfo fileInfo = null;
            
            while (mCursor.moveToNext()) {
            	// An exception on one row skips only that row.
            	try {
                    String path = mCursor.getString(0);
                    
                    fileInfo = new FileInfo();
                    
                    fileInfo.setFilePath(path);
                    
                    File f = new File(path);
                    long size = f.length();
                    
                    fileInfo.setSize(size);
                    
                    // Only files that exist on disk and are larger than 1024 bytes are listed.
                    if (f.exists() && size > 1024) {
                    	listData.add(fileInfo);
                    }
                } catch(Exception e) {
                	
                }
            }
            mCursor.close();
        }
        
	    return listData;
	}
    
    /**
	 * 文件后缀名
	 */
	public static String getExtension(String f) {
		String ext = "";
		if (f != null && f.length() > 0) {
			int i = f.lastIndexOf('.');

			// Requires a dot that is not the last character, so "a.txt" gives "txt", while "a." or
			// "abc" give an empty string.
			if (i > -1 && i < f.length() - 1) {
				ext = f.substring(i + 1);
			}
		}
		return ext;
	}
    
    public static String getFileName(String fileUrl) {
		String result = "";
		
		// Takes everything after the last slash. With no slash, lastIndexOf returns -1, so the
		// whole string is kept. Null or empty input gives an empty string.
		if (fileUrl != null && !fileUrl.equals("")) {
			result = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
		}
		
		return result;
	}
	
	public static String formatFileSize(long size) {
		// Negative sizes print as 0B. Unlike formatBytes, this uses sizeFormat, so trailing zeros
		// are dropped.
		if (size < 0) {
			return "0B";
		} else {
			if (size / 1024L < 1) {
				return size + "B";
			} else if (size / (1024L*1024L) < 1) {
				return sizeFormat.format(size / 1024f) + "KB";
			} else if (size / (1024L*1024L*1024L) < 1) {
				// Multiplies by 100 before the integer division so two decimals survive. For
				// example, 1572864 * 100 / 1048576 = 150, then 150 / 100f = 1.5, printed as 1.5MB.
				float df = size * 100L / (1024L*1024L) / 100f;
				return sizeFormat.format(df) + "MB";
			} else {
				float df =  size * 100L / (1024L*1024L*1024L) / 100f;
				return sizeFormat.format(df) + "GB";
			}
		}
	}
	
	/**
	 * Uses the same thresholds and rounding as formatFileSize but returns the number and unit as
	 * two strings, so 2048 gives {"2", "KB"}. Negative sizes give {"0", "B"}.
	 */
	public static String[] splitSize(long size) {
		String numStr = "0";
        String unitStr = "B";
		
		if (size < 0) {
			return new String[]{"0", "B"};
		} else {
			if (size / 1024L < 1) {
				numStr = sizeFormat.format(size);
				unitStr = "B";
			} else if (size / (1024L*1024L) < 1) {
				numStr = sizeFormat.format(size / 1024f);
				unitStr = "KB";
				
			} else if (size / (1024L*1024L*1024L) < 1) {
				float df = size * 100L / (1024L*1024L) / 100f;
				numStr = sizeFormat.format(df);
				unitStr = "MB";
			} else {
				float df =  size * 100L / (1024L*1024L*1024L) / 100f;
				numStr = sizeFormat.format(df);
				unitStr = "GB";
			}
			
			return new String[]{numStr, unitStr};
		}
	}
	
	/**
     * 专辑封面低配版
     */
    public static Bitmap getAudioCover(Context context, String filePath) {
        Bitmap bitmap = null;

        try {
            // Treats the file path as a Uri for the retriever. When there is no embedded picture
            // or any step throws, the bundled mp3 icon is returned instead.
            Uri albumArtUri = Uri.parse(filePath);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(context, albumArtUri);
            byte[] mAlbumArt = retriever.getEmbeddedPicture();
            retriever.release();

            if (mAlbumArt != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass decodes only the bounds, so the sample size can be chosen from
                // the picture's dimensions before the full decode below.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(mAlbumArt, 0, mAlbumArt.length, options);
                options.inSampleSize = BitmapUtils.computePowerOfTwoSampleSize(
                        options, -1, 10000);

                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeByteArray( mAlbumArt, 0, mAlbumArt.length, options);
            } else {
                bitmap = loadRawBitmap(context, R.drawable.icon_mp3);
            }
        }catch(Exception e){
        	
        	bitmap = loadRawBitmap(context, R.drawable.icon_mp3);
        }

        return bitmap;
    }
    
    /**  
     * 从资源文件中直接得到这个资源文件的BitMap 
     */  
    public static Bitmap loadRawBitmap(Context context, int resId) {  
    	Bitmap bitmap = null;

    	BitmapFactory.Options opts = new BitmapFactory.Options();

    	// Decodes at half width and half height in RGB_565, which has no alpha and uses half the
    	// bytes per pixel of ARGB_8888, trading quality for memory.
    	opts.inPreferredConfig = Bitmap.Config.RGB_565;
    	opts.inPurgeable = true;
    	opts.inInputShareable = true;
    	opts.inSampleSize = 2;

    	bitmap = BitmapFactory.decodeStream(context.getResources()
    			.openRawResource(resId), null, opts);

    	return bitmap;
	}  
	
	
	
}
