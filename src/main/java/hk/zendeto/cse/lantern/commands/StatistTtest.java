/*
 * Runs two-sample t-tests over a spreadsheet whose first row holds column names, read either as an
 * Excel workbook through jxl or as a GBK-encoded CSV. Callers set the input file, the output
 * directory and two inclusive column ranges through the setters: one range of 0/1 syndrome columns
 * and one of numeric measurement columns. They may call checkParameterError after setcolumnofFile,
 * then call exeTtestCmdForXLS or exeTtestCmdForCSV. For each syndrome column, every measurement
 * column is split into a group of rows marked 0 and a group marked 1, the two groups are compared
 * with Apache Commons Math TTest, and each result becomes an xylPoint record. Each syndrome gets
 * its own CSV in the output directory, listing those records sorted by p-value.
 */
package hk.zendeto.cse.lantern.commands;

import com.csvreader.CsvReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import jxl.Sheet;
import jxl.Workbook;

import org.apache.commons.math3.stat.inference.TTest;
import org.tigris.gef.util.Localizer;

/**
 * The run configuration lives in public fields, so both exe methods use whatever the setters or
 * direct assignments stored last.
 */
public class  StatistTtest 
{

public String _infname;
public String _outfname;
/**
 * Column indices are zero-based and both ends of each range are inclusive, e.g. _synstart 2 and
 * _synend 4 process columns 2, 3 and 4.
 */
public int _synstart;
public int _synend;
public int _medstart;
public int _medend;

/**
 * Only checkParameterError reads this bound; the exe methods never compare the column ranges with
 * the real sheet width.
 */
public int _columnsOfFile;

/**
 * Reads only the first sheet, addressing cells as (column, row) with row 0 as the header, so data
 * rows run from 1 to rsRows-1. Any exception stops the remaining syndromes and is thrown on to the
 * caller; the method returns true only when every syndrome was written.
 */
public Boolean exeTtestCmdForXLS() throws Exception
{		
	Workbook readwb = null;
	InputStream instream = null;
	try{
		 //构建Workbook对象, 只读Workbook对象
		 //直接从本地文件创建Workbook
		  instream = new FileInputStream(_infname);
		  // readwb stays null if opening fails, which is why the finally block checks it before
		  // closing.
		  readwb = Workbook.getWorkbook(instream);
		 
		  //Sheet的下标是从0开始		 
		  //获取第一张Sheet表
		  Sheet readsheet = readwb.getSheet(0);
		 
		  //获取Sheet表中所包含的总行数
		  int rsRows = readsheet.getRows();
		 
		  int SynStart = _synstart;
		  int SynEnd = _synend;
		  int AniStart = _medstart;
		  int AniEnd = _medend;
		  
		  // Produces one output file per syndrome column, named after that column's header cell,
		  // e.g. a header Cold gives <output dir>/Cold.csv; FileOutputStream replaces any existing
		  // file of that name.
		  for(int SynIndex = SynStart; SynIndex < SynEnd + 1; SynIndex++)
		  {
			  // AnimalNumber starts at the first measurement column index and advances with it, so
			  // the serial numbers written out equal the column indices, e.g. 5, 6, 7 for
			  // _medstart 5.
			  int AnimalNumber = AniStart;
			  String SyndromeName = readsheet.getCell(SynIndex, 0).getContents();
			  String OutFileName = _outfname + File.separator + SyndromeName + ".csv";
			  // One slot per measurement column; the inner loop fills every slot before
			  // Arrays.sort runs, which matters because sorting would fail on a null slot.
			  xylPoint[] CombineArray = new xylPoint[AniEnd-AniStart+1];
			  int counter = 0;
			  for(int AnimalIndex = AniStart; AnimalIndex < AniEnd +1; AnimalIndex++)
			  {
				  //One Zero 为存放对该中药按改证候是否存在所分的两类
				  Vector<Double> ZeroSyndromeOfMed = new Vector<Double>();
				  Vector<Double> OneSyndromeOfMed = new Vector<Double>();
				 //i 为数据行
				 for(int i = 1; i < rsRows; i++)
				  {
				  
					  String tempMedIndex = readsheet.getCell(AnimalIndex, i).getContents();
					  // Blank measurement cells are skipped, so they count as missing in the 50%
					  // check below.
					  if(tempMedIndex.length() > 0)
					  {
							//获取证候是0
						  if (readsheet.getCell(SynIndex, i).getContents().equals(String.valueOf(0)))
						  {
							  //执行科学运算处理中药数据
							  Double d;
							  String tempvalue = readsheet.getCell(AnimalIndex, i).getContents();
							  // Values holding a comma have their commas removed before parsing,
							  // e.g. "1,234" becomes "1234". An unparsable value throws
							  // NumberFormatException, which reaches the outer catch and ends all
							  // remaining syndromes.
							  if (tempvalue.indexOf(',') >= 0)
							  {
								  String strDeleteComma = DeleteComma(tempvalue);
								  d = Double.parseDouble(strDeleteComma);
							  }
							  else
							  {
								  d = Double.parseDouble(tempvalue);
							  }
							  
							  ZeroSyndromeOfMed.add(d);
						  } 
						
						  //获取证候是1
						  if (readsheet.getCell(SynIndex, i).getContents().equals(String.valueOf(1))) 
						  {
							  //执行科学运算处理中药数据
							  Double d;
							  String tempvalue = readsheet.getCell(AnimalIndex, i).getContents();
							  if (tempvalue.indexOf(',') >= 0)
							  {
								  String strDeleteComma = DeleteComma(tempvalue);
								  d = Double.parseDouble(strDeleteComma);
							  }
							  else
							  {
								  d = Double.parseDouble(tempvalue);
							  }
							  
							  OneSyndromeOfMed.add(d);
						  }
					  }
			    }
				 //t-test计算
				 //判断是否满足数据缺失小于50%的要求
				 
				 int LenOne = OneSyndromeOfMed.size();
				 int LenZero = ZeroSyndromeOfMed.size();
				 double t = 0.0;
				 double p = 0.0;
				 // The test runs only if at least half of the data rows gave a value. With 21 rows
				 // (20 data rows), the two groups together need 10 or more values; otherwise the
				 // column gets p 100.0 and t 0.0. Since real p-values lie in 0..1, these columns
				 // sort after every tested one.
				 if (!(LenOne + LenZero < 0.5*(rsRows-1)))
				 {
					 //将vector转换为array
					 double[] OneSyndromeofMedArray = new double[LenOne];
					 for(int i = 0; i < LenOne ; i++)
					 {
						 OneSyndromeofMedArray[i] = OneSyndromeOfMed.get(i).doubleValue();
					 }
					 
					 double[] ZeroSyndromeofMedArray = new double[LenZero];
					 for(int i = 0; i < LenZero; i++)
					 {
						 ZeroSyndromeofMedArray[i] = ZeroSyndromeOfMed.get(i).doubleValue();
					 }
					 
					 TTest myttest = new TTest();
					 
					 // TTest.t and tTest give the unequal-variance (Welch) t statistic and its
					 // two-sided p-value. If either group has fewer than two values they throw,
					 // and the outer catch ends the whole run and passes the error on.
					 t= myttest.t(OneSyndromeofMedArray, ZeroSyndromeofMedArray); 
					 p = myttest.tTest(OneSyndromeofMedArray, ZeroSyndromeofMedArray);
					 BigDecimal bit = new BigDecimal(t);
					 // t is rounded half-up to two decimal places through BigDecimal, e.g. 2.3471
					 // is stored as 2.35.
					 t = bit.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					 BigDecimal bip = new BigDecimal(p);
					 p = bip.setScale(9, BigDecimal.ROUND_HALF_UP).doubleValue();
				 }
				 else
				 {
					 p = 100.0;
					 t = 0.0;
				 }
				String MedName = readsheet.getCell(AnimalIndex, 0).getContents();
				// Each record holds serial number, column header, t and p, which xylPoint.toString
				// joins into one CSV row.
				CombineArray[counter] = new xylPoint(AnimalNumber, MedName, t, p); 
				counter++;
				AnimalNumber++;
			  }
			  //构建输出文件对象
			  File csv = new File(OutFileName);
			  OutputStream out = new FileOutputStream(csv);
			  // Output is written in GBK, the same charset the CSV input path reads with.
			  BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(out, "GBK"));
			  // The file opens with an empty line, followed by a fixed four-field header whose
			  // columns line up with the serial, name, t and p of each row.
			  bw.newLine();
			  String nameoffristrow = "\u5e8f\u53f7,\u897f\u533b\u6307\u6807,t\u503c,p\u503c";
			  bw.write(nameoffristrow);
			  bw.flush();
			  //换行
			  bw.newLine();
			  // Sorts ascending by p-value with ties broken by column header, so the smallest
			  // p-values are listed first.
			  Arrays.sort(CombineArray);
			  for (int i = 0; i < CombineArray.length; i++)
			  {
				  String tStr = CombineArray[i].toString();
				  bw.write(tStr);
				  bw.flush();
				  bw.newLine();
			  }
			  bw.close();
			 }
	}catch (Exception e){
	    throw e;
	}
    finally{
    	//关闭资源
    	if (readwb != null)
    	{
    		// Closing the workbook releases jxl's resources whether or not the loop finished.
    		readwb.close();
    	}
    	if (instream != null)
    	{
    		instream.close();
    	}
    }
    return true;
}

	/**
	 * Removes every comma and trims surrounding whitespace, e.g. " 12,345.6 " gives "12345.6".
	 */
	public String DeleteComma(String strTemp)
	{
		Pattern p = Pattern.compile(",");
		Matcher m = p.matcher(strTemp);
		return m.replaceAll("").trim();
	}

	public void setsynstart(int synstart)
	{
		this._synstart = synstart;
	}
	public void setsynend(int synend)
	{
		this._synend = synend;
	}
	public void setmedstart(int mestart)
	{
		this._medstart = mestart;
	}
	public void setmedend(int meend)
	{
		this._medend = meend;
	}
	//获取文件有效长度
	public void setcolumnofFile(int col)
	{
		this._columnsOfFile = col;
	}
	
	public void setOutputDirectory(String outputDir)
	{
		this._outfname = outputDir;
	}
	//setinputfilename
	public void setinputfilename(String inputfile)
	{
		this._infname = inputfile;
	}

	/**
	 * Same algorithm as exeTtestCmdForXLS, except that the whole GBK CSV is first loaded into
	 * memory as rows of strings. A row shorter than a configured column index throws, and the
	 * outer catch ends the run and passes the error on.
	 */
	public Boolean exeTtestCmdForCSV() throws Exception
	{		
		try 
		{
		  /**
		   * get data table from the input file
		   */
			ArrayList<String[]> csvData = new ArrayList<String[]>();
			CsvReader reader = new CsvReader(_infname, ',', Charset.forName("GBK"));
			 
			try {
			while(reader.readRecord()){  
		    	   csvData.add(reader.getValues());
		       }  
			} finally {
		       reader.close();
			}
		       // Row 0 is the header; an empty file makes get(0) throw, which ends the method
		       // through the catch.
		       String[] dataColName = csvData.get(0); 
				 //获取总行数
				 int rsRows = csvData.size();
				 //SynStart 证候起始下标
				 int SynStart = _synstart;
				 int SynEnd = _synend;
				 //Ani 中药动物经过药物处理的反应 （特征起始下标）
				 int AniStart = _medstart;
				 int AniEnd = _medend;
				
				 for(int SynIndex = SynStart; SynIndex < SynEnd + 1; SynIndex++)
				 { 
					  int AnimalNumber = AniStart;
					  String SyndromeName = csvData.get(0)[SynIndex];
					  String OutFileName = _outfname + File.separator + SyndromeName + ".csv";
					  xylPoint[] CombineArray = new xylPoint[AniEnd-AniStart+1];
					  int counter = 0; 
					  for(int AnimalIndex = AniStart; AnimalIndex < AniEnd +1; AnimalIndex++)
					  { 
						  //One Zero 为存放对该中药按改证候是否存在所分的两类
						  Vector<Double> ZeroSyndromeOfMed = new Vector<Double>();
						  Vector<Double> OneSyndromeOfMed = new Vector<Double>();
						 //i 为数据行
						 for(int i = 1; i < rsRows; i++)
						  {
						  
							  String tempMedIndex = csvData.get(i)[AnimalIndex];
							  if(tempMedIndex.length() > 0)
							  {
									//获取证候是0
								  if (csvData.get(i)[SynIndex].equals(String.valueOf(0)))
								  {
									  //执行科学运算处理中药数据
									  Double d;
									  String tempvalue = csvData.get(i)[AnimalIndex];
									  if (tempvalue.indexOf(',') >= 0)
									  {
										  String strDeleteComma = DeleteComma(tempvalue);
										  d = Double.parseDouble(strDeleteComma);
									  }
									  else
									  {
										  d = Double.parseDouble(tempvalue);
									  }
									  
									  ZeroSyndromeOfMed.add(d);
								  } 
								
								  //获取证候是1
								  if (csvData.get(i)[SynIndex].equals(String.valueOf(1))) 
								  {
									  //执行科学运算处理中药数据
									  Double d;
									  String tempvalue = csvData.get(i)[AnimalIndex];
									  if (tempvalue.indexOf(',') >= 0)
									  {
										  String strDeleteComma = DeleteComma(tempvalue);
										  d = Double.parseDouble(strDeleteComma);
									  }
									  else
									  {
										  d = Double.parseDouble(tempvalue);
									  }
									  
									  OneSyndromeOfMed.add(d);
								  }
							  }
					    }
						 //t-test计算
						 //判断是否满足数据缺失小于50%的要求
						 
						 int LenOne = OneSyndromeOfMed.size();
						 int LenZero = ZeroSyndromeOfMed.size();
						 double t = 0.0;
						 double p = 0.0;
						 if (!(LenOne + LenZero < 0.5*(rsRows-1)))
						 {
							 //将vector转换为array
							 double[] OneSyndromeofMedArray = new double[LenOne];
							 for(int i = 0; i < LenOne ; i++)
							 {
								 OneSyndromeofMedArray[i] = OneSyndromeOfMed.get(i).doubleValue();
							 }
							 
							 double[] ZeroSyndromeofMedArray = new double[LenZero];
							 for(int i = 0; i < LenZero; i++)
							 {
								 ZeroSyndromeofMedArray[i] = ZeroSyndromeOfMed.get(i).doubleValue();
							 }
							 
							 TTest myttest = new TTest();
							 
							 t= myttest.t(OneSyndromeofMedArray, ZeroSyndromeofMedArray); 
							 p = myttest.tTest(OneSyndromeofMedArray, ZeroSyndromeofMedArray);
							 BigDecimal bit = new BigDecimal(t);
							 t = bit.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
							 BigDecimal bip = new BigDecimal(p);
							 p = bip.setScale(9, BigDecimal.ROUND_HALF_UP).doubleValue();
						 }
						 else
						 {
							 p = 100.0;
							 t = 0.0;
						 }
						String MedName = csvData.get(0)[AnimalIndex];
						CombineArray[counter] = new xylPoint(AnimalNumber, MedName, t, p); 
						counter++;
						AnimalNumber++;
					  }
					  //构建输出文件对象
					  File csv = new File(OutFileName);
					  OutputStream out = new FileOutputStream(csv);
					  BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(out, "GBK"));
					  bw.newLine();
					  String nameoffristrow = "\u5e8f\u53f7,\u897f\u533b\u6307\u6807,t\u503c,p\u503c";
					  bw.write(nameoffristrow);
					  bw.flush();
					  //换行
					  bw.newLine();
					  Arrays.sort(CombineArray);
					  for (int i = 0; i < CombineArray.length; i++)
					  {
						  String tStr = CombineArray[i].toString();
						  bw.write(tStr);
						  bw.flush();
						  bw.newLine();
					  }
					  bw.close();
				}
		}catch (Exception e){
		    throw e;
		}
	    return true;
	}
	
	/**
	 * The checks run in order. Any negative bound shows a dialog and then throws an
	 * IllegalArgumentException with a localized message. A start above its end, or any bound above
	 * _columnsOfFile, shows a dialog and returns false; otherwise the result is true.
	 * _columnsOfFile must be set first, since its default of 0 rejects every positive bound.
	 */
	public Boolean checkParameterError()
	{
		if (_synstart < 0 || _synend < 0 || _medstart < 0 || _medend < 0)
		{
			String caption = "Input parameters error";
			String message = "Input parameters is negative number!";
			JOptionPane.showMessageDialog(null, message,
	                caption, JOptionPane.ERROR_MESSAGE);
			throw new IllegalArgumentException(Localizer.localize("GefBase", "WrongIntputFormat"));
		}
		//判断如果起始量大于终止
		else if(_synstart > _synend || _medstart > _medend)
		{
			String caption = "Input parameters error !";
			String message = "Input start parameters  bigger than end !";
			JOptionPane.showMessageDialog(null, message,
	                caption, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		else if(_synstart > _columnsOfFile || _synend > _columnsOfFile || _medstart > _columnsOfFile 
				|| _medend > _columnsOfFile )
		{
			String caption = "Input parameters error !";
			String message = "Input parameters bigger than total number !";
			JOptionPane.showMessageDialog(null, message,
	                caption, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		else
		{
			return true;
		}
	}
	/**
	 * xylPoint is a non-static inner class, so each instance belongs to an enclosing StatistTtest.
	 * Because it implements raw Comparable, compareTo casts its argument and throws
	 * ClassCastException for anything that is not an xylPoint.
	 */
	class xylPoint implements Comparable {
	       int num;
	       String name;
	       double tvalue;
	       double pvalue;
	       //创建一个点类
	       xylPoint(int num, String name, double tvalue, double pvalue) {
	           this.num = num;
	           this.name = name;
	           this.tvalue = tvalue;
	           this.pvalue = pvalue;
	       }

	       //实现Comparable,按p值排序,p值相同时按名称排序
	       public int compareTo(Object o) {
               xylPoint p = (xylPoint) o;
	           // Orders by p ascending; equal p-values, such as two 100.0 placeholders, fall back
	           // to comparing the names lexically.
	           int n = (pvalue > p.pvalue ? 1 : (pvalue == p.pvalue ? 0 : -1));
	           if (n == 0){
	        	   n = name.compareTo(p.name);
	           }
	           return n;
	       }

	       //为了方便观察，通过这个方法输出点对象
	       public String toString() {
	    	   // Fields are joined with bare commas and no quoting; the doubles print in Java's
	    	   // default form, e.g. 2.35 or 1.0E-5.
	    	   String tempStr = String.valueOf(num) + ","
	    			   + name + "," + tvalue + "," + pvalue;
	           return tempStr;
	       }
	   }
}
