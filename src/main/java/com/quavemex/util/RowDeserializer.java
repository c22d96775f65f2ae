/*
 * Parses comma-separated text lines, in which a backslash escapes a comma, the letter n or a
 * backslash, and uses the parsed rows either to rebuild a downloaded file or to load table data
 * into SQLite. SetContent loads one line and resets the cursor. GetRow and GetString then consume
 * that line through Fetch, which leaves each field in current and each row in rowList, so a line
 * must be set before it is read and these fields are shared by every parse. downLoad looks for a
 * row whose second field is not "0", takes the next row's second field as a file name and hands
 * the rest of the reader to createFile. Deserializer reads repeating blocks of header rows and
 * data rows and writes each table inside one transaction.
 */
package com.quavemex.util;

import com.quavemex.miip.datamanager.SqliteHelper;
import com.quavemex.miip.exchange.factory.HttpSendRequest;
import com.quavemex.util.constants.ComConstants;
import com.quavemex.util.log.FileLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @description (业务表格，体操表格,数据拆分)
 * 
 */
public class RowDeserializer {

	/**
	 * Line being parsed; pos is the index of the next character to read, and length is cached from
	 * content; SetContent resets both.
	 */
	private String content;
	private int pos = 0;
	private int length;
	/**
	 * Reused buffer that Fetch clears before building each field.
	 */
	private StringBuilder sb = new StringBuilder();
	/**
	 * Last field produced by Fetch; Deserializer reads it directly after GetString and GetRow.
	 */
	private String current;
	/**
	 * Fields of the most recent row; FetchRow clears it, so a caller that keeps a row takes
	 * rowList.toArray() before the next read.
	 */
	private List<String> rowList=new ArrayList<String>();
	public HashMap<String, TableData> tableDict = new HashMap<String, TableData>();
	
	/**
	 * Must be called before each GetRow or GetString, because they only parse the line set here; a
	 * null content throws on content.length().
	 */
	public void SetContent(String content)
	{
		this.content = content;
		this.pos=0;
		this.length=content.length();
	}
	
	/**
	 * Writes the remaining lines of reader to fileName under ComConstants.SD_DOWNLOADS, creating
	 * the directory if needed; any IOException, including a rejected name, is logged and not
	 * rethrown.
	 */
	public void createFile(String fileName,BufferedReader reader){
		try {
			String downloads=ComConstants.SD_DOWNLOADS;
			File filePath = new File(downloads);
			if(!filePath.exists()){
				filePath.mkdirs();
			}
			String basePath = filePath.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			// Comparing canonical paths stops a name such as "../x" from resolving outside the
			// downloads directory; the separator added to basePath keeps a sibling such as
			// "downloads2" from passing the prefix test.
			String targetPath = new File(downloads + fileName).getCanonicalPath();
			if (!targetPath.startsWith(basePath)) {
				throw new IOException("invalid file name: " + fileName);
			}
			if(reader!=null){
				// Lines are joined with no separator, so text split across lines is treated as one
				// continuous string before FileUtils.HexString2Bytes turns it into the bytes that
				// are written.
				StringBuilder buf=new StringBuilder();
				String tempStr=null;
				while( (tempStr=reader.readLine())!=null){
					buf.append(tempStr);
				}
				byte[] buffer=FileUtils.HexString2Bytes(buf.toString());
				FileUtils.getFileFromBytes(buffer, downloads+fileName);
			}
		} catch (IOException e) {
			FileLog.fLogException(e);
		}
		
	}
	/**
	 * 下载数据到本地sd卡
	 * @param bufferedReader
	 * @return
	 */
	public String downLoad(BufferedReader bufferedReader){
		// Stays null if no row has a second field other than "0", or if that row is the last line.
		String fileName=null;
		try {
			String row=null;
			while ((row=bufferedReader.readLine()) != null) {
			SetContent(row);
			Object[] tabversions = GetRow();
			// A second field of "0" skips the row; any other value makes the next line the
			// file-name row, e.g. "v,3" followed by "n,report.bin" gives report.bin.
			if(!tabversions[1].toString().equals("0"))
			{
				if ((row=bufferedReader.readLine())!= null)
				{
					SetContent(row);
					Object[] arr= GetRow();
					fileName=arr[1].toString();
					createFile(fileName,bufferedReader);
					break;
				}
			}
		}
		} catch (IOException e) {
			FileLog.fLogException(e);
		}
		return fileName;
	}
	
	/**
	 * 数据解析
	 * @param bufferReader
	 * @param parameter
	 */
	public void Deserializer(BufferedReader bufferReader,
			HttpSendRequest parameter) {
		String tableName1 = null;
		SqliteHelper helper = parameter.getSqliteHelper();
		System.out.println("tableName===" + tableName1);
		try {
			// All table writes share one transaction. setTransactionSuccessful is reached only if
			// the loop ends without a NumberFormatException or IOException, and endTransaction
			// runs in finally in every case, also when another runtime exception, such as an
			// unsupported escape from Fetch, propagates.
			helper.beginTransaction();
			String tempStr=null;
			while ((tempStr=bufferReader.readLine()) != null) {
				System.out.println("------------");
				SetContent(tempStr);
				// Each block starts with four header lines: column names, table versions, a
				// name-and-count line, and one more row passed to TableData; a header line missing
				// at the end of input ends the loop without error.
				Object[] colarr = GetRow();
				tempStr=bufferReader.readLine();
				if (tempStr == null) {
					break;
				}
				SetContent(tempStr);
				tableName1 = current;
				System.out.println("------------2" + tableName1);
				Object[] tabversions = GetRow();
				tempStr=bufferReader.readLine();
				if (tempStr == null) {
					break;
				}
				SetContent(tempStr);
				tableName1 = current;
				System.out.println("------------3" + tableName1);
				String tableName = GetString();
				System.out.println("-----------4" + tableName);
				tableName1 = GetString();
				System.out.println("------------5" + tableName1);
				// current holds the second field read by the GetString just before, e.g. "Users,2"
				// gives table Users and count 2.
				int count = Integer.parseInt(current);
				tempStr=bufferReader.readLine();
				if (tempStr == null) {
					break;
				}
				SetContent(tempStr);
				GetRow();
				TableData tdata = new TableData(rowList.toArray(), count, colarr,tabversions, tableName);
				int index = 0;
				String insertSql = tdata.getPreStateInsertSql();
				// Reads count data rows; on the row where index reaches count - 1 the table is
				// stored and the inner loop ends, so the next line starts a new block.
				while ((tempStr=bufferReader.readLine()) != null) {
					SetContent(tempStr);
					GetRow();
					tdata.Append(rowList.toArray());
					if (index == count - 1) {
						// When TableData reports that no update is needed, the rows are dropped
						// and nothing is written for this table.
						if (!tdata.IsNeedUpdate()) {
							break;
						}
						String wheres = "where tableName='" + tableName
								+ "'";
							// An existing TableVersion entry means the table was loaded before:
							// the version is updated, and each row is updated or inserted
							// depending on whether a record matches its first value in the first
							// column.
							if (helper.getCount("TableVersion", wheres) > 0) {
								StringBuilder sbUpdate = new StringBuilder();
								sbUpdate.append("update TableVersion set tableVersion=");
								sbUpdate.append(tdata.getTableVersion());
								sbUpdate.append(" where tableName='");
								sbUpdate.append(tableName);
								sbUpdate.append("'");
								helper.execSql(sbUpdate.toString());
								List<Object[]> rows = tdata.GetRows();
								Object[] columns = tdata.Columns();
								
								for (int i = 0; i < rows.size(); i++) {
									Object[] row = rows.get(i);

									StringBuilder sb = new StringBuilder(); 
									sb.append("where ");
									sb.append(columns[0]);
									sb.append("=");
									sb.append(row[0]);
									if (helper.getCount(
											tableName,
											sb.toString()) > 0) {
										String strSQlUpdate = tdata.getUpdateSignSql(row);
										helper.execSql(strSQlUpdate);
									}else{
										helper.singleInsert(insertSql, row);
									}
								}
							}
							else 
							{
								// First load of this table: its version is recorded and all rows
								// are inserted in one batch.
								StringBuilder sbInsert = new StringBuilder();
								sbInsert.append("insert into TableVersion(tableName,tableVersion) values( ");
								sbInsert.append("'");
								sbInsert.append(tableName);
								sbInsert.append("'");
								sbInsert.append(",");
								sbInsert.append(tdata.getTableVersion());
								sbInsert.append(")");
								helper.execSql(sbInsert.toString());
								helper.BatchInsert(insertSql, tdata.GetRows());
							}
						break;
					}
					rowList.clear();
					index++;
				}
			}
			helper.setTransactionSuccessful();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			FileLog.fLogException(e);
		} catch (IOException e) {
			e.printStackTrace();
			FileLog.fLogException(e);
		}finally {
			helper.endTransaction();
		}
	}
	
	private boolean IsNotEnd() {
		return this.pos < this.length;
	}

	/**
	 * Collects fields into rowList until Fetch reports the end of the row; returns false and
	 * leaves rowList empty when the line is already used up, so GetRow then returns an empty
	 * array.
	 */
	private boolean FetchRow() {
		rowList.clear();
		if(IsNotEnd())
		{
			boolean flag=false;
			do
			{
				flag=Fetch();
				// The final field is added too, so a trailing comma yields an empty last field,
				// e.g. "a," gives "a" and "".
				rowList.add(current);
			}while(!flag);
		}
		else return false;
		return true;
	}

	public String GetString()
	{
		Fetch();
		return current;
	}
	
	public Object[] GetRow()
	{
		FetchRow();
		return rowList.toArray();
	}
	
	/**
	 * Reads one field starting at pos and stores it in current; returns false when it stopped at a
	 * comma, so more fields follow, and true at a newline or at the end of content. For a,b\,c it
	 * yields a (false) and then b,c (true).
	 */
	private boolean Fetch()
	{
		sb.delete(0, sb.length());
		if(this.pos<this.length)
		{
			while(this.pos<this.length)
			{
				char c=content.charAt(pos);
				// A backslash keeps the next character literally only for a comma or a backslash
				// and turns n into a newline; any other character throws RuntimeException.
				if(c=='\\')
				{
					pos++;
					if(content.charAt(pos)==',')sb.append(',');
					else if(content.charAt(pos)=='n')sb.append('\n');
					else if(content.charAt(pos)=='\\')sb.append('\\');
					else throw new  RuntimeException("不支持的转义字符");
					pos++;
				}else{
					if(c==',')
					{
						pos++;
						current=sb.toString();
						return false;
					}else if(c=='\n')
					{
						pos++;
						current=sb.toString();
						return true;
					}
					else
					{
						sb.append(c);
						pos++;
					}
				}
				
			}
			current=sb.toString();
			return true;
		}else
		{
			// At the end of content the cleared buffer gives an empty field and true, so a call
			// past the end closes the row.
			current=sb.toString();
			return true;
		}
	}
	
}
