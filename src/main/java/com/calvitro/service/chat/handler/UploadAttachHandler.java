/*
 * Uploads the file of a locally stored message once the server answers an attachment request. It
 * loads the message row by localmsgid from either the group or the private message table. It then
 * builds a multipart form with the server's expire, msgid, sign and size values plus the file that
 * the message content points to, and posts it to the given URL. Afterwards it marks the attachment
 * sent or, on any exception, marks the message unsent.
 */
package com.calvitro.service.chat.handler;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.calvitro.YConstance;
import com.calvitro.dao.YProviderMetaData;
import com.calvitro.entity.Attach;
import com.calvitro.entity.EntityFactory;
import com.calvitro.entity.YMessage;
import com.calvitro.network.YConn;
import com.calvitro.service.chat.ExceptionHandler;
import com.calvitro.service.chat.MessageModel;

import java.io.File;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class UploadAttachHandler extends BaseHandler
{
	public UploadAttachHandler(Context context,JSONObject jsonObj, ExceptionHandler exHandler)
	{
		super(context,jsonObj, exHandler);
	}

	@Override
	protected void run(Context context, JSONObject jsonObj, ExceptionHandler exHandler)
	{
		// optInt yields 0 when localmsgid is missing, and that 0 is then used as the row id.
		int localmsgid = jsonObj.optInt("localmsgid");
		String expire = jsonObj.optString("expire");
		String msgid = jsonObj.optString("msgid");
		String sign = jsonObj.optString("sign");
		String size = jsonObj.optString("size");
		String url = jsonObj.optString("url");
		// A non-empty crowd_id marks a group message; this flag picks the table queried and adds
		// the isgroup form field.
		boolean isCrowd=false;
		// 判断是否为群组
		if (TextUtils.isEmpty(jsonObj.optString("crowd_id")))
		{
			isCrowd = false;
		}
		else
		{
			isCrowd=true;
		}
		// Builds the URI of the single row; for example, localmsgid 42 appends /42 to the chosen
		// table's content URI.
		Uri resourceUri = ContentUris.withAppendedId(isCrowd?
				YProviderMetaData.GroupMsgTableMetaData.CONTENT_URI:YProviderMetaData.MessageTableMetaData.CONTENT_URI, localmsgid);
		Cursor cursor = context.getContentResolver().query(resourceUri,null, null, null, null);
		
		List<YMessage> messages = isCrowd?
				EntityFactory.createGroupMessage(context, cursor):EntityFactory.createMessages(context, cursor);
		// The cursor is closed before the network upload starts.
		cursor.close();
		//创建附件entity
			try
			{
				// An empty result throws here and lands in the catch, which marks the message
				// unsent.
				YMessage message = messages.get(0);
				Attach attach = new Attach();
				// The message content holds a URI to the local file, and only its path is used to
				// locate the file.
				attach.setFile(new File(Uri.parse(message.getContent()).getPath()));
				attach.setExpire(expire);
				attach.setMsgid(msgid);
				attach.setSign(sign);
				attach.setSize(size);
				attach.setUrl(url);
				//上传附件
				MultipartEntity reqEntity = new MultipartEntity();
				reqEntity.addPart("expire", new StringBody(attach.getExpire(),YConstance.UTF_8));
				reqEntity.addPart("msgid", new StringBody(attach.getMsgid(),YConstance.UTF_8));
				reqEntity.addPart("sign", new StringBody(attach.getSign(),YConstance.UTF_8));
				reqEntity.addPart("size", new StringBody(attach.getSize(),YConstance.UTF_8));
				reqEntity.addPart("file", new FileBody(attach.getFile()));
				// Only group uploads carry the isgroup field; private uploads omit it.
				if(isCrowd)
				{
					reqEntity.addPart("isgroup", new StringBody("1"));
				}
				// If basePost throws, the sent marking below is skipped and the catch marks the
				// message unsent.
				YConn.basePost(context, attach.getUrl(), reqEntity);
				// Marks the row at resourceUri as having its attachment sent, passing along the
				// message content.
				MessageModel.setAttachSended(context, resourceUri, message.getContent());
			}
			catch (Exception e)
			{
				// Any exception in building or posting the form leaves the message flagged as
				// unsent rather than propagating.
				e.printStackTrace();
				//设置上传附件失败
				MessageModel.setMessageUnsend(context, resourceUri);
			}
	}
}
