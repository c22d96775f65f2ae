/*
 * Splits an attachment file into sections of section_len bytes, Base64-encodes each section into
 * the attachment's filedata, and serialises the whole attachment to one JSON string per section.
 * Before reading, the file name and extension are taken from the display name, and the file path
 * is passed to ImageZoom.imageZoom as both source and target. UploadAllFile hands the collected
 * JSON strings and the attachment id to etomApp.gatewaybaseDataProviderHelper, starts its submit
 * service and reports to an optional Handler with UploadFail or UploadSucess.
 * UploadAllFileToResult instead posts each section in order to the webShared address and returns
 * whether all of them were accepted.
 */
package com.quavemex.util.breakpoint;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quavemex.miip.app.MIIPApp;
import com.quavemex.miip.datamanager.SharedConfiger;
import com.quavemex.miip.exchange.factory.HttpSendRequest;
import com.quavemex.miip.table.Resp;
import com.quavemex.miip.table.T_Attachment;
import com.quavemex.util.Base64;
import com.quavemex.util.FileUtils;
import com.quavemex.util.ImageZoom;
import com.quavemex.util.JsonUtil;
import com.quavemex.util.log.FileLog;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 
 * @description (类描述) 改类主要用于上传大文件时使用
 */
public class BreakPointTrains {

	private MIIPApp etomApp;
	private Handler mHandler;
	/**
	 * Section size in bytes, read from the breakPointLen setting with STARTBREAKLEN (10240) as the
	 * default; it also sizes the read buffer.
	 */
	private int section_len = 0;

	public static final int UploadFail = 0;

	public static final int UploadSucess = 1;
	
	public static final int STARTBREAKLEN = 10240;

	/**
	 * Set to true for each non-null attachment given to UploadAllFile; when true, the total byte
	 * count is stored as the file size at the end of the file.
	 */
	private boolean isFileSizeEmpty = false;

	public BreakPointTrains(MIIPApp etomApp, int filesize, Handler mHandler) {
		this.etomApp = etomApp;
		this.mHandler = mHandler;
		section_len = SharedConfiger.getIntValue(etomApp.getApplicationContext(),
				"breakPointLen", STARTBREAKLEN); 
	}

	/**
	 * Leaves mHandler null, so the upload methods send no messages.
	 */
	public BreakPointTrains(MIIPApp etomApp) {
		this.etomApp = etomApp;
		section_len = SharedConfiger.getIntValue(etomApp.getApplicationContext(),
				"breakPointLen", STARTBREAKLEN);
	}

	public BreakPointTrains(MIIPApp etomApp, Handler mHandle) {
		this(etomApp, 0, mHandle);
	}

	/**
	 * 上传大文件分多次传输
	 * 
	 * @param attachmentList 附件集合
	 * @return 如果成功则返回 true,否则false
	 * @throws IOException
	 */
	public boolean UploadAllFile(ArrayList<T_Attachment> attachmentList)
			throws IOException {

		boolean allUploaded = false;
		// An empty list returns false; otherwise each attachment is uploaded in order, even after
		// an earlier one fails, because the upload call is evaluated before the earlier result.
		int lenlist = attachmentList.size();
		for (int i = 0; i < lenlist; i++) {
			// true only when every attachment uploads
			allUploaded=this.UploadAllFile(attachmentList.get(i)) && (i == 0 || allUploaded);
		}
		return allUploaded;
		
	}
	
	/**
	 * 上传大文件分多次传输
	 * 
	 * @param attachment 上传附件内容
	 * @return 如果成功则返回 true,否则false
	 */
	public boolean UploadAllFile(T_Attachment attachment) {
		int tempsection_len = 0; 
		int offset = 0;
		if (attachment == null) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(UploadFail);
			}
			return false;
		} else {
			isFileSizeEmpty = true;
			attachment.setFileSize(null);
		}
		String fileUrlPath = attachment.getMobilefilepath();

		// Only a display name containing a dot sets filename and fileextension; the extension is
		// taken after the last dot, e.g. a.b.jpg gives jpg.
		if (attachment.getDisplayname().contains(".")) {
			attachment.setFilename(attachment.getDisplayname());
			int len = attachment.getDisplayname().lastIndexOf(".");
			attachment.setFileextension(attachment.getDisplayname().substring(
					len + 1, attachment.getDisplayname().length()));
			attachment.setFileSize(null);
		}
		ImageZoom imageZoom = new ImageZoom();
		imageZoom.imageZoom(fileUrlPath, fileUrlPath);
		ArrayList<String> nativeOperatorTables = new ArrayList<String>();

		File _file = new File(fileUrlPath);
		if (!_file.exists()) {
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = UploadFail;
				msg.obj = "附件不存在，上传失败！";
				mHandler.sendMessage(msg);
			}
			return false;
		}
		
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(_file);
			ByteArrayOutputStream bos = null;
			byte[] buffer = new byte[section_len];

			int length = 0;
			while (true) {
				bos = new ByteArrayOutputStream();
				// read one section; length becomes -1 once the end of the file is reached
				int count;
				// Fills the buffer until section_len bytes are read or the stream ends. With
				// section_len 10240, a 25000-byte file gives sections of 10240, 10240 and 4520
				// bytes, the last ending with length -1; a file of exactly 20480 bytes gives a
				// third, empty section, because only that read sees the end.
				for (count = 0; count < section_len; count += length) {
					length = fis.read(buffer, count, section_len - count);
					if (length == -1) {
						break;
					}
				}
				bos.write(buffer, 0, count);
				tempsection_len += count;
				byte[] _Part_Filedata = bos.toByteArray();
				// The stream is reopened and skipped to offset, the total bytes taken so far, so
				// the next section starts right after this one.
				fis.close();
				bos.close();
				fis = new FileInputStream(_file);
				// currentposition is the running byte total including this section;
				// tempsection_len and offset grow by the same count.
				attachment.setCurrentposition(tempsection_len);
				offset += count;
				fis.skip(offset);

				String filedata = new String(Base64.encode(_Part_Filedata));
				attachment.setFiledata(filedata);

				// At the end of the file an offset of 0 means an empty file: a failure message is
				// sent and nothing is handed over; otherwise the total becomes the file size.
				if (length == -1) {
					attachment.setCurrentposition(offset);
					if (isFileSizeEmpty) {
						if (offset == 0) {
							if (mHandler != null) {
								Message msg = new Message();
								msg.what = UploadFail;
								msg.obj = "附件上传大小长度为0，不需要上传！";
								mHandler.sendMessage(msg);
							}
							return false;
						}
						attachment.setFileSize(offset);
						System.out.println("offset============" + offset);
					}
				}
				String mobileFilePath = attachment.getMobilefilepath();
				// The local path is set to null while the JSON is built and restored right after,
				// so the object keeps it for the next section.
				attachment.setMobilefilepath(null);

				String postData = JsonUtil.convertObjtoJson(attachment);
				
				//将attachment表的附件和offset上传的位置传过去
				nativeOperatorTables.add(postData);

				attachment.setMobilefilepath(mobileFilePath);
				FileLog.fLogException("=====断点上传过程中："+attachment.getCurrentposition()+
						"  attachment.name"+attachment.getDisplayname());
				
				// Only after the last section are all JSON strings handed over with the attachment
				// id. This method checks no server response, so the later UploadSucess message
				// reports this hand-off.
				if (length == -1) {
					FileLog.fLogException("=====断点上传结束："+attachment.getFilesize());
					this.etomApp.gatewaybaseDataProviderHelper
							.bulkInsertAttachmentData(nativeOperatorTables,
									attachment.getAttachment_id());
					this.etomApp.gatewaybaseDataProviderHelper
					.startSubmitService();
					break;
				}
			}
			
		} catch (Exception e) {
			FileLog.fLogDebug("=====断点上传抛异常");
			FileLog.fLogException(e);
			e.printStackTrace();
			
			// The handler receives two UploadFail messages here: an empty one and one with a text.
			if (mHandler != null) {
				mHandler.sendEmptyMessage(UploadFail);
				Message msg = new Message();
				msg.what = UploadFail;
				msg.obj = "附件上传失败！";
				mHandler.sendMessage(msg);
			}
			return false;
		} finally {
			FileLog.fLogException("finally处理");
			// fis is reassigned in the loop, so this closes whichever stream was opened last.
			FileUtils.close(fis);
		}
		if (mHandler != null) {
			FileLog.fLogException("=====断点上传handle处理===成功");
			Message msg = new Message();
			msg.what = UploadSucess;
			msg.obj = "附件上传成功！";
			mHandler.sendMessage(msg);
		}
		return true;
	}

	
	/**
	 * 上传大文件分多次传输
	 * 
	 * @param attachment 上传附件内容
	 * @return 如果成功则返回 true,否则false
	 */
	public boolean UploadAllFileToResult(T_Attachment attachment) {
		// Returns false without any Handler message on a null attachment, a missing or empty file,
		// any exception, or a rejected section.
		int tempsection_len = 0;
		int offset = 0;
		if (attachment == null) {
			return false;
		}
		boolean isFileSizeEmpty = true;
		boolean isSuccess = false;
		String fileUrlPath = attachment.getMobilefilepath();

		if (attachment.getDisplayname().contains(".")) {
			Log.d("---attachment", "attachment.getMobilefilepath()....." + attachment.getMobilefilepath());
			attachment.setFilename(attachment.getDisplayname());
			int len = attachment.getDisplayname().lastIndexOf(".");
			attachment.setFileextension(attachment.getDisplayname().substring(
					len + 1, attachment.getDisplayname().length()));
			attachment.setFileSize(null);
		}
		ImageZoom imageZoom = new ImageZoom();
		imageZoom.imageZoom(fileUrlPath, fileUrlPath);
		ArrayList<String> nativeOperatorTables = new ArrayList<String>();

		File _file = new File(fileUrlPath);
		Log.d("---attachment", "filePath"+fileUrlPath+" \t cunzai "+_file.exists());
		if (!_file.exists()) {
			return false;
		}

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(_file);
			ByteArrayOutputStream bos = null;
			byte[] buffer = new byte[section_len];

			int length = 0;

			// Reads sections as UploadAllFile does but collects all of them before sending; the
			// do-while always adds at least one entry, and at the end of the file the size is set
			// before the empty-file check.
			do {
				bos = new ByteArrayOutputStream();
				// read one section; length becomes -1 once the end of the file is reached
				int count;
				for (count = 0; count < section_len; count += length) {
					length = fis.read(buffer, count, section_len - count);
					if (length == -1) {
						break;
					}
				}
				bos.write(buffer, 0, count);
				tempsection_len += count;
				byte[] _Part_Filedata = bos.toByteArray();
				fis.close();
				bos.close();
				fis = new FileInputStream(_file);
				attachment.setCurrentposition(tempsection_len);
				offset += count;
				fis.skip(offset);

				String filedata = new String(Base64.encode(_Part_Filedata));
				attachment.setFiledata(filedata);

				if (length == -1) {
					attachment.setCurrentposition(offset);
					attachment.setFileSize(tempsection_len);
					if (isFileSizeEmpty) {
						if (offset == 0) {
							Log.d("---attachment", "offset0");
							return false;
						}
						System.out.println("offset============" + offset);
					}
				}
				String path = attachment.getMobilefilepath();
				// convertObjtoJson uses Gson, which omits null fields by default, so the local
				// path is left out of the posted JSON.
				attachment.setMobilefilepath(null);
				

				String postData = convertObjtoJson(attachment);

				nativeOperatorTables.add(postData);

				attachment.setMobilefilepath(path);
				FileLog.fLogException("=====断点上传过程中："
						+ attachment.getCurrentposition());
			} while (length != -1);
			FileLog.fLogException("=====断点上传结束：" + attachment.getFilesize());

			// The target address is the webShared setting followed by
			// /Attachment/BreakPointTransmission.
			String webUrl = SharedConfiger.getString(etomApp, "webShared");
			String webUrlseg = "/Attachment/BreakPointTransmission";
			Log.i("webUrl==========>", webUrl);
			String tt = "网页地址:==========>" + webUrl + webUrlseg;
			System.out.println(tt);
			FileLog.fLogException(tt);

			int n = nativeOperatorTables.size();
			Log.d("---attachment", "wcList-----getState, n="+n);
			// Sections are posted in file order, each with a new HttpSendRequest; the first
			// response with a false state stops the loop and makes the result false, so true means
			// every section was accepted.
			for (int i1 = 0; i1 < n; i1++) {
				HttpSendRequest wc = new HttpSendRequest(etomApp);
				wc.setHostUrl(webUrl);
				wc.setHttpType(HttpSendRequest.HTTP_POST);

				wc.setAction(webUrlseg);

				wc.setPostData(nativeOperatorTables.get(i1));

				Resp<Boolean> resp = etomApp.miipExchange
						.sendPostReq(wc,
								Boolean.class);

				if (resp.getState()) {
					Log.d("---attachment", "wcList-----getStatefalse"+"，true");
					isSuccess = true;
				} else {
					Log.d("---attachment", "wcList-----getState ，" + resp.getErrorMessage());
					isSuccess = false;
					break;
				}
			}
			return isSuccess;

		} catch (Exception e) {
			e.printStackTrace();
			Log.d("---attachment", "wcList-----getState exception");
			return false;
		} finally {
			FileUtils.close(fis);
		}
	}

	
	/** 将一个对象数据转为json字符串 */
	public String convertObjtoJson(Object obj) {
		// A String is returned unchanged instead of being quoted by Gson; a null object or a
		// serialisation error yields null.
		Gson gson = new Gson();
		String data = null;
		try {
			if (obj != null) {
				if (obj.getClass().equals(String.class)) {
					data = obj.toString();
				} else {
					data = gson.toJson(obj);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
}
