/*
 * Labels each row of a GBK CSV data file using a weighted rule read from a second CSV, then writes
 * the labelled table out. classification loads both files, takes the rule name and threshold from
 * the rule file's first row, calls doClassify for every data row and passes the finished table to
 * output. The loaded tables and the result are also kept in public fields. The data file, rule
 * file and output directory setters must run before classification.
 */
package hk.zendeto.cse.lantern.commands;

import com.csvreader.CsvReader;
import com.csvreader.CsvWriter;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class UseRuleClassify {


	public String _dataFileName;
	public String _ruleFileName;
	public String _outDirectory;
	public String _outputFileName;
	public String[] _syndromName;	
	public String[] _ruleSyndromName;
	public double _threshold;
	public int _columnsOfFile;
	public ArrayList<String[]> _csvData;
	public ArrayList<String[]> _csvRule;
	public ArrayList<String[]> _csvResult;
	
	public void classification() throws IOException
	{
		ArrayList<String[]> csvData = new ArrayList<String[]>();//data read in 
		ArrayList<String[]> csvRule = new ArrayList<String[]>();//rule read in 
		ArrayList<String[]> csvResult = new ArrayList<String[]>();//check result data
		try
		{
	        CsvReader reader = new CsvReader(_dataFileName, ',', Charset.forName("GBK"));
	        try {
	        while(reader.readRecord()){  
	    	   csvData.add(reader.getValues());
	       }  
	        } finally {
	       reader.close();
	        }

	       _csvData = csvData;
	       String[] dataColName = csvData.get(0);//获取首行
	       _syndromName = dataColName;
	       int rownum = csvData.size();   
	       String[] line = csvData.get(0);

	   //读入检测用规则         
	        CsvReader readerRule = new CsvReader(_ruleFileName, ',', Charset.forName("GBK"));
	 
	        try {
	        while(readerRule.readRecord()){  
	    	   csvRule.add(readerRule.getValues());
	       }  
	        } finally {
	       readerRule.close();
	        }
	
	       _csvRule = csvRule;
	       //规则的名字
	       String ruleName = csvRule.get(0)[0];
	       //判断域值
	       _threshold = Double.parseDouble(csvRule.get(0)[1]);
	       
	       // The directory is joined directly to the rule name with no separator inserted, so it
	       // must already end in one.
	       _outputFileName = _outDirectory + ruleName + "_\u8fa8\u8bc1\u7ed3\u679c" + ".csv"; 
	       
	       //初始列名添加辨证结果
	       String[] firstLine=insertStr(line,ruleName);
	       csvResult.add(firstLine);//文件第一行为列名加规则名称
	       // Starts at 1 because row 0 of the data is the header, which had the rule name appended
	       // instead of a result.
	       for(int i=1;i<rownum;i++)
	       {
	    	   String[] oneLineData = csvData.get(i);
	    	   String[] oneLineResult = doClassify(dataColName,oneLineData);
	    	   csvResult.add(oneLineResult);
	       }
	       _csvResult = csvResult;
	       output(csvResult);
	    
	}catch(Exception ex)
	{ throw ex;
	}   

		
	}
	/**
	 * Returns a new array one element longer than arr, with str at the end; arr itself is left
	 * unchanged.
	 */
	private String[] insertStr(String[] arr,String str){      
		int size = arr.length;      
		String[] tmp = new String[size + 1];      
		System.arraycopy(arr, 0, tmp, 0, size);      
		tmp[size] = str;      
		return tmp;
	}
	// 对规则中出现且值为1的属性累加权重，超过阈值则判为1
	public String[] doClassify(String[] dataColName, String[] dataOneRow ){
		
		double s = 0;
		int ruleNum = _csvRule.size();	
		for (int i=0; i<dataColName.length;i++)
		{
		    for (int j=1;j<ruleNum;j++)
			{
		    	if((dataColName[i].equals(_csvRule.get(j)[0]))&& dataOneRow[i].equals(String.valueOf(1)))
		    	{
		    		s = s + Double.parseDouble(_csvRule.get(j)[1]);
				}
				
			}
		}
		String resultStr;
		if (s > _threshold) 
		{resultStr = String.valueOf(1);}
		else 
		{resultStr = String.valueOf(0);}
		
		return insertStr(dataOneRow,resultStr);
	}
	
	public void output(ArrayList<String[]> csvResult) throws IOException {
		String filePath = _outputFileName;
		CsvWriter csvWriter = null;
		try {
			// Writes in GBK to match the charset both input files are read with.
			csvWriter = new CsvWriter(filePath, ',', Charset.forName("GBK"));
		    // 写内容
			for (int row = 0; row < csvResult.size();row++ )
			{
		    String[] cell = csvResult.get(row);
		    csvWriter.writeRecord(cell);

			}
		} catch (IOException e) {
			throw e;
		} finally {
			if (csvWriter != null) {
				csvWriter.close();
			}
		}

	}

	public void setOutputDirectory(String outputDir)
	{
		this._outDirectory = outputDir;
	}
	//setinputfilename
	public void setdatafilename(String inputfile)
	{
		this._dataFileName = inputfile;
	}
	public void setrulefilename(String inputfile)
	{
		this._ruleFileName = inputfile;
	}
}
