/*
 * Fetches an image with a single HTTP GET and buffers the whole response body in memory. It
 * decodes the bytes into a Bitmap and posts it to the host activity's handler. It then writes the
 * same bytes to fileName inside the activity's picDir. The host task supplies the activity, its
 * handler and picDir. A non-200 response or a connection error ends the task without any message,
 * and the connection is disconnected in finally.
 */
package app.ui.listeners;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import cn.elrenia.calltime.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

/**
 * 网络图片下载后台任务类
 * 功能: 下载网络图片，通过 Handler 发送给界面，并保存到本地目录
 */
public class ImageDownloadTask implements Runnable {
	private final MainActivity.HttpRequestTask host;
	private final String url;
	private final String fileName;
	
	public ImageDownloadTask(MainActivity.HttpRequestTask host, String url, String fileName) {
		this.host = host;
		this.url = url;
		this.fileName = fileName;
	}
	
	@Override
	public void run() {
		HttpURLConnection con=null;
		try {
			con=(HttpURLConnection)new URL(url).openConnection();
			// Only connecting is limited to 5 seconds; no read timeout is set.
			con.setConnectTimeout(5000);
			con.setRequestMethod("GET");
			int resCode= con.getResponseCode();
			if(HttpURLConnection.HTTP_OK==resCode){
				InputStream inputStream=con.getInputStream();
				ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();
				byte[] buffer=new byte[1024];
				int len;
				// A read failure midway ends the task: a partial image is neither shown nor saved.
				try {
					while((len=inputStream.read(buffer))>-1){
						byteArrayOutputStream.write(buffer,0,len);
					}
					byteArrayOutputStream.flush();
				}catch(Exception e){
					e.printStackTrace();
					return;
				}
				
				// Two separate streams over the buffered bytes let the decoder and the file write
				// each read from the first byte.
				InputStream inputStream_for_out=new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
				InputStream bitmapInput=new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
				// If the bytes cannot be decoded, the message carries a null bitmap.
				Bitmap bitmap=BitmapFactory.decodeStream(bitmapInput);
				inputStream.close();
				Message msg=Message.obtain();
				// The handler receives what=3 and arg1=1, with the bitmap as obj. The message is
				// sent before the save, so display does not wait for the file write.
				msg.what=3;
				msg.arg1=1;
				msg.obj=bitmap;
				host.activity.handler.sendMessage(msg);
				
				// 保存图片到本地
				try {
					// An existing file with the same name is overwritten. A failure here is only
					// logged.
					File imgFile = new File(host.activity.picDir, fileName);
					try (FileOutputStream outputStream = new FileOutputStream(imgFile)) {
						byte[] buffer2 = new byte[1024];
						int len2;
						while ((len2 = inputStream_for_out.read(buffer2)) > -1) {
							outputStream.write(buffer2, 0, len2);
						}
						outputStream.flush();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		} catch (MalformedURLException e) {
		} catch (ProtocolException e) {
		} catch (IOException e) {
		}finally {
			// This runs on every path, including the early return after a read failure.
			if(con!=null)
				con.disconnect();
		}
	}
}
