/*
 * Changes a pattern's geometry by rules read from a file: the constructor reads binary records
 * from a byte range into GradingTab, and allPlay runs them in key order from 0, each giving a
 * process code, a point, an origin point and two formulas. Each formula goes through symbol
 * substitution, condition selection, replacement of bracketed references by measured lengths, then
 * function and arithmetic evaluation into integers of UNIT_CM per cm, before a geometry call on
 * the pattern. A reference to another part loads that part from the same file and runs a fresh
 * grading on it first. allPlay resets the 40-slot mConfInf table, which the reference cache and
 * the $ variables share.
 */
package com.quariren.grading;

import android.graphics.Point;
import android.util.Log;

import com.quariren.design.design;
import com.quariren.pattern.pattern;

import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * ExtPartsProc, ComposeProc and ExtractFormula each create a separate instance for a referenced
 * part, so every part gets its own record table and its own mConfInf.
 */
public class grading {
	
	//////////////// const
	private int UNIT_CM = 100000;
	private double PI = Math.PI;
	/**
	 * Holds the UpFormula text of a STOP record that made allPlay return -1; getMessage returns
	 * it.
	 */
	private String m_Message = "";
	
	/// grading member
	private boolean m_bgrading;
	/**
	 * Set when a record with a negative key is read; such records are not put in GradingTab.
	 */
	private boolean m_bEncode;
	private CConfInf [] mConfInf;
	/**
	 * allPlay and ExtPartsProc walk keys 0, 1, 2 and stop at the first missing key, so records
	 * after a gap run only when a Jump reaches them.
	 */
	private Hashtable<Integer,CGrading> GradingTab;
	private int Grading_noOfRec;
	/**
	 * Key of the last stored record in file order; a Jump with value 0 moves to it, and allPlay
	 * stops once the next key exceeds it.
	 */
	private int GradingLastKey;
	/**
	 * Scratch record used only while the constructor reads; allPlay and ExtPartsProc use locals of
	 * the same name instead.
	 */
	private CGrading GradingInf;
	
	//////////////////////////////////////////////////////////////////////////
    public grading(String fname, int grstart, int grend )
	{
		int i;			      
		final int TABLE_SIZE = 160;
		pattern patDes;
			
		// An empty name does not return here; the open below then fails, the catch prints the
		// error and GradingTab stays empty, so allPlay returns 0 without running any record.
		if( 0 == fname.length() )
		    {
		    m_bgrading = false;
		    Grading_noOfRec = 0;		    	
		    }

		m_bgrading = true;
		m_bEncode = false;
			
		 GradingTab = new Hashtable<Integer,CGrading>(TABLE_SIZE);

		 // Slots 0 to 19 cache external-reference lengths; slots 20 to 39 hold part keys from the
		 // pre-pass and the $ variables. PartsNo 0 marks a slot as empty.
		 mConfInf = new CConfInf [40];
			 
		// initialize
		for(i=0;i < 40;i++){
		    mConfInf[i] = new CConfInf();
		    mConfInf[i].PartsNo = 0;
		    }
		// Used here only for its binary read helpers.
		patDes = new pattern( );
		    
		// read gradingfile
	    try (RandomAccessFile randf = new RandomAccessFile(fname, "r")) {
	        randf.seek( grstart );

	        int uEnd;
	    	if(grend < 0 )
	    		uEnd = (int) randf.length(); 
	    	else
	    		uEnd = grend;
	    	
		    Grading_noOfRec = 0;
		    GradingLastKey = 0;
		    
		    // The check is made only between records, so a record that starts before uEnd is read
		    // whole even if it runs past it.
		    while( uEnd > randf.getFilePointer()) {
		        	
		        	GradingInf = new CGrading();
		        	
		        	i	   = patDes.Read32bitValue(randf);
		        	// Read and discarded so that the following fields stay aligned.
		        	patDes.Read32bitValue(randf);
		        	GradingInf.Process = patDes.Read16bitValue(randf);
		        	GradingInf.Valid = patDes.Read16bitValue(randf);
		        	GradingInf.PtNo  = patDes.Read32bitValue(randf);
		        	GradingInf.OriginPt = patDes.Read32bitValue(randf);
		        	
		        	GradingInf.UpFormula = patDes.ReadStringB(randf, 64).toString();
		        	GradingInf.RightFormula = patDes.ReadStringB(randf, 64).toString();
		            
		        	// A negative key is not stored and changes neither GradingLastKey nor the
		        	// count.
		        	if(i < 0) {
		        	    m_bEncode = true;		// gradingfile is Encoded
		        	    }
                    else {
		        	    GradingLastKey = i;
		        	    // A repeated key replaces the earlier record, but Grading_noOfRec still
		        	    // counts both.
		        	    GradingTab.put( i, GradingInf );
		        	    Grading_noOfRec++;
                        }
					
		        	GradingInf = null;	// for new
		            }		// while end
		    }
	    // error 処理
		catch (Exception ex){
			   System.out.println("Exception: " + ex);
			   }

		}
	///////////////////////////////////////////////////////////////////////	
	public String getMessage()
	{
		return m_Message;
	}
	///////////////////////////////////////////////////////////////////////
	public void onEndGrading()
	{
		GradingTab.clear();
   		GradingTab = null;
		mConfInf = null;
	}
	
	
	/////////////////////////////////////////////////////////////////////////
	///
	/// mConfInf 0〜19: 外部参照の長さ, 20〜39: 部品キーと $ 変数
		
	//////////////////////////////////////////////////////////////////////////
	private float SearchTable(CConfInf SearchINF)
	{
		int i;
		for(i=0; i < 20; i++){
			if( mConfInf[i].PartsNo == 0) return(-1);	/// no data
			if((mConfInf[i].PartsNo == SearchINF.PartsNo)
				&&(mConfInf[i].LineStyle == SearchINF.LineStyle)
				&&(mConfInf[i].LineNo == SearchINF.LineNo)
				&&(mConfInf[i].PtFrom == SearchINF.PtFrom)
				&&(mConfInf[i].PtTo == SearchINF.PtTo)) 
						return( mConfInf[i].LLength );
			}
		return(-1);
	
		}
	
	
	//////////////////////////////////////////////////////////////////////////
	private void SetTable(CConfInf SearchINF)
	{
		int i;
		for(i=0; i < 20; i++){
			if( mConfInf[i].PartsNo == 0) {
				mConfInf[i].PartsNo = SearchINF.PartsNo;
				mConfInf[i].LineStyle = SearchINF.LineStyle;
				mConfInf[i].LineNo = SearchINF.LineNo;
				mConfInf[i].PtFrom = SearchINF.PtFrom;
				mConfInf[i].PtTo = SearchINF.PtTo;
				mConfInf[i].LLength = SearchINF.LLength;
				break;	/// i番目に書き込み
				}
			if(( mConfInf[i].PartsNo == SearchINF.PartsNo)
				&&(mConfInf[i].LineStyle == SearchINF.LineStyle)
				&&(mConfInf[i].LineNo == SearchINF.LineNo)
				&&(mConfInf[i].PtFrom == SearchINF.PtFrom)
				&&(mConfInf[i].PtTo == SearchINF.PtTo)) break;	/// データあり
		
			}
		return;
		}
	
	//////////////////////////////////////////////////////////////////////////
	private void ClearTable()
	{
		int i;
		for(i=0; i < 40; i++){
			mConfInf[i].PartsNo = 0;
			mConfInf[i].LLength = 0;
			}
		return;
		}
	//////////////////////////////////////////////////////////////////////////
	private int SetTableParts(CConfInf SearchINF, int CountPrt)
	{
		int i;

		SetTable(SearchINF);
		// 20〜29 に部品キーを登録
		for(i=20; i < 30; i++){
			if( i == (20+CountPrt) ) {
				/// 未だなければ
				mConfInf[i].PartsNo = SearchINF.PartsNo;
				CountPrt++;
				break;	/// i番目に書き込み
				}
			if( mConfInf[i].PartsNo == SearchINF.PartsNo) break;
			}
		return( CountPrt );
		}
	
	///////////////////////////////////////////////////////////////////////
	// 外部部品参照を mConfInf に集め、その部品を処理して長さを求める
	//
	private void ExtPartsProc(pattern patLine)
	{
		int	ConfTableNo;
		// Holds the bracket start and end positions that CutExtRef fills; at most 10 references
		// per formula fit.
		Point [] PtEnc = new Point[10];
		String	sData;
		CGrading GradingInf;
		CConfInf SearchINF;
		int GradingNo;

		int i, ii;
		for(ii=0; ii<10; ii++)  {
		    PtEnc[ii] = new Point(0,0);
            }
			  
    	Log.d("Gr ExtRefProc",patLine.getPartsKey() + " ============begin" );
		GradingNo = 0;
		ConfTableNo = 0;
		// The formulas are scanned as read from the file, before ConvSymbolToValue and
		// ExtractFormula, so references in both branches of a condition are collected.
		while(( GradingTab.containsKey(GradingNo) )== true ){
		    
		    // grを探す
		    GradingInf = GradingTab.get(GradingNo);
			GradingNo++;

			// grに[ が１ケ以上あるか？
			sData = GradingInf.RightFormula;
			i = CutExtRef(sData, PtEnc);
			// CutExtRef returns -1 for an unmatched '[', which this test treats like having no
			// reference.
			if(i>0){
				for(ii=0; ii < i; ii++){
					/// 外部図面の時, データ分解
					SearchINF = AnalyzeExtRef(sData, PtEnc[ii]);
					/// 外部参照あり
					if( SearchINF.PartsNo > 0 ) {
						ConfTableNo = SetTableParts(SearchINF,ConfTableNo);
						}
					}
				}
			sData = GradingInf.UpFormula;
			i = CutExtRef(sData, PtEnc);
			if(i>0){
				for(ii=0; ii < i; ii++){
					/// 外部図面の時, データ分解
					SearchINF = AnalyzeExtRef(sData, PtEnc[ii]);
					/// 外部参照あり
					if( SearchINF.PartsNo > 0 ) {
    					ConfTableNo = SetTableParts(SearchINF,ConfTableNo);
						}
					}
				}

			}
	
		// ConfTableNo is the number of part keys recorded from slot 20 onward.
		for( GradingNo=0; GradingNo < ConfTableNo; GradingNo++) {

			Log.d("Gr ExtRefProc","gr=" + mConfInf[GradingNo+20].PartsNo );

			design desLine = patLine.getDesign();
				int noParts = desLine.getnoParts();
    				// getPartsSeq turns the key into the part's index in the design; that index
    				// gives both the part's pattern position and its grading range.
    				int pno = desLine.getPartsSeq(mConfInf[GradingNo+20].PartsNo); 
						int posLine = desLine.getPartsPos(pno);
			    String fname = desLine.getFilename();
			pattern patLine1 = new pattern( desLine, fname, posLine, mConfInf[GradingNo+20].PartsNo);

						int grstart = desLine.getGradingPos(pno);	// No から該当の grのある場所
				int grend;
				if((pno+1) < noParts)	// 最後の部品でなければＥｎｄ指定
						grend = desLine.getPartsPos( pno+1 );
				else 	grend = -1;	// read to last of file
				// The part's own grading runs before measuring, so lengths reflect the graded
				// part; that part may itself load further parts.
				new grading(fname, grstart, grend).allPlay(patLine1);
			Log.d("Gr ExtRefProc","prt=" + mConfInf[GradingNo+20].PartsNo );

			// Fills the length of every cached reference to this part; the loop ends at the first
			// empty slot, which SetTable keeps after all used ones.
			for(ii=0; (ii < 20) && (0 != mConfInf[ii].PartsNo); ii++)
				if(mConfInf[GradingNo+20].PartsNo == mConfInf[ii].PartsNo ){
				mConfInf[ii].LLength = GetExtRefLength(patLine1, mConfInf[ii]);
   				Log.d("Gr ExtRefProc","line=" + mConfInf[ii].LineNo );
						}
					System.gc();
				}
 
	   	Log.d("Gr ExtRefProc",patLine.getPartsKey() + " ============end" );
		return;
		}
	//////////////////////////////////////////////////////////////////////////
	/*
	 * grading データをすべて処理する
	 */
	public int allPlay(pattern patLine)
	{
		CGrading GradingInf;
		
		// logic calculation 
		int GradingNo = 0; 
		int PtNo;
		int OriPtNo;
		String sData;
		//   外部部品参照のpolyline情報を最初に読む
		ClearTable();
		ExtPartsProc(patLine);
					
    	Log.d("Grading allplay",patLine.getPartsKey() + " ============begin" );
		while((GradingTab.containsKey( GradingNo ) )== true){
		     GradingInf = GradingTab.get( GradingNo );
		     // GradingNo already names the next key while this record runs, and the Jump
		     // arithmetic of process 21 relies on that.
		     GradingNo++;
    
			if(GradingInf.Valid == 0 ) continue;	/// un used
			////////// 演算用数値を作成するための数値を準備
			PtNo = GradingInf.PtNo;
			OriPtNo = GradingInf.OriginPt;
			// Stop command
			if(GradingInf.RightFormula.equals("STOP")) {
   				if(0 < GradingInf.UpFormula.length()){
   					m_Message = GradingInf.UpFormula; 
   					return(-1);
   					}
   				m_Message = ""; 
   				return(0);
				}
			// convert Symbol to value
   			GradingInf.RightFormula = ConvSymbolToValue(patLine,
   								PtNo, OriPtNo,
   								GradingInf.RightFormula);
    					
    		// tSta carries the process number in; for process 4 only, it receives the line style
    		// and number of the first bracketed reference, which ComposeProc then leaves
    		// unmeasured.
    		int [] tSta = new int [2] ;
    		tSta[0] = GradingInf.Process;
    		GradingInf.RightFormula = ComposeProc( patLine, 
    				 			GradingInf.RightFormula,
    				 			tSta);
    		int StartStyle = -1;
    		int StartLineNo = 0;
    		// AnalyzeExtRef never yields style 4, so a changed value means that ComposeProc
    		// supplied a reference for MoveMarkPt.
    		if(!(tSta[0] == GradingInf.Process)){
    			StartStyle = tSta[0];
    			StartLineNo = tSta[1];
    			}
    		// 12, 16 は UpFormula を変換しない
			if( (GradingInf.Process != 12)&&(GradingInf.Process != 16) ){
				GradingInf.UpFormula = ConvSymbolToValue(patLine,
   								PtNo, OriPtNo,
   								GradingInf.UpFormula);
				}
			// With -1 the MoveMarkPt branch of ComposeProc never fires for UpFormula.
			tSta[0] = -1; //　処理番号 作業域
			GradingInf.UpFormula = ComposeProc( patLine, 
    				 			GradingInf.UpFormula,
    				 			tSta);
   			switch(GradingInf.Process){
	   		case 1:
	   			/////////// Move    flag1 0... 1...
	   			{
    			long dh = CalcFormula( patLine, GradingInf.RightFormula, false);		// 横方向
    			long dv = CalcFormula( patLine, GradingInf.UpFormula, false);
    			long chdh= CalcFormula( patLine, GradingInf.RightFormula, true);
    			long chdv= CalcFormula( patLine, GradingInf.UpFormula, true);
    			// Each offset is the formula's value with UsePrevious false minus its value with
    			// UsePrevious true; RightFormula feeds the horizontal offset and UpFormula the
    			// vertical one.
    			chdv = dv - chdv;
    			chdh = dh - chdh;
    			// A '%' anywhere in RightFormula switches MoveParallel's fourth argument to 1.
    			if((-1) == GradingInf.RightFormula.indexOf('%')){
					patLine.MoveParallel(PtNo, (int)chdv,(int)chdh, 0 , 0);
					}
                else {
					patLine.MoveParallel(PtNo, (int)chdv, (int)chdh, 1, 0);
					}
	   			}
	   			break;
	   		case 2:
	   			/////////// MoveCompass
	   			{
	   			int lineCircle;
	   			// An UpFormula of 'P' followed by a number names a second point for MoveCompass;
	   			// otherwise 0 selects the mode that changes x only.
	   			if((GradingInf.UpFormula.length() == 0)||(GradingInf.UpFormula.charAt(0) != 'P'))
	   				lineCircle = 0;
	   			else
	   				lineCircle = StrToInt(GradingInf.UpFormula.substring(1));
	   			int r = (int) CalcFormula( patLine, GradingInf.RightFormula, false);
	   			// An '&' in RightFormula passes flag 9 instead of 0.
	   			if((-1) == GradingInf.RightFormula.indexOf('&'))
	   				MoveCompass(patLine, PtNo, OriPtNo, lineCircle, r, 0);
	   			else
	   				MoveCompass(patLine, PtNo, OriPtNo, lineCircle, r, 9);
	   			}
	   			break;
	   		case 3:
	   			/////////// MoveXY
	   			{
	   			// UpFormula feeds the vertical offset and RightFormula the horizontal offset that
	   			// MoveXY adds to the origin point.
	   			int h = (int) CalcFormula( patLine, GradingInf.UpFormula, false);
				int v = (int) CalcFormula( patLine, GradingInf.RightFormula, false);
				// An '&' after the first character selects flag 9, or flag 10 when a '%' also
				// occurs after the first character; an '&' at index 0 is not counted.
				if(GradingInf.RightFormula.indexOf('&') > 0){
					if(GradingInf.RightFormula.indexOf('%') > 0)
						MoveXY(patLine, PtNo, OriPtNo, h, v, 10);
					else 
						MoveXY(patLine, PtNo, OriPtNo, h, v, 9);
					}
	   			else
	   				MoveXY(patLine, PtNo, OriPtNo, h, v, 0);
	   			}
	   			break;
	   		case 4:
	   			/////////// MoveMarkPt
	   			// コンパスマークなど、各ツールの論理点を移動する
	   			{
	   			int mark = (int) CalcFormula( patLine, GradingInf.UpFormula, false);
				// A RightFormula of one character or less gives no line to use.
				if(GradingInf.RightFormula.length() <= 1) break;
				int type = StartStyle;
				int lineno = StartLineNo;
				if(type == -1){
					switch(GradingInf.RightFormula.charAt(0)){
						case 'C':
							type = 3;
							break;
						case 'E':
							type = 2;
							break;
						case 'L':
							type = 1;
							break;
						}
					lineno = StrToInt(GradingInf.RightFormula.substring(1));
					}
				/// base point を動かす
				Point vpt = patLine.MoveMarkPt(PtNo, OriPtNo, mark, type, lineno);
				if((0 == vpt.x)&&(0 == vpt.y)) break;	// base 未だ
				patLine.MoveParallel( PtNo, vpt.y, vpt.x, 0, 0);
	   			}
	   			break;
	   		case 5:
	   			/////////// Connect2Curves
	   			{
    			int Curve1No = StrToInt(GradingInf.UpFormula);
				int Curve2No = StrToInt(GradingInf.RightFormula);
				patLine.Connect2Curves(PtNo, Curve1No, Curve2No);
	   			}
	   			break;
	   		case 6:
	   			/////////// RepValue
	   			{
	   			int no = (int) CalcFormula( patLine, GradingInf.UpFormula, false);
				patLine.RepValue(PtNo, no);
	   			}
	   			break;
	   		case 7:
	   			/////////// MeetLine / StretchLine
	   			{
	   			int tempint1, tempint2, tempint3, tempint4;
		   		tempint1 = tempint2 = tempint3 = tempint4 = 0;
	   			// Both formulas are required; an UpFormula of 'L' or 'C' with a number names the
	   			// first line, and any other letter leaves its style and number at 0.
	   			if(GradingInf.UpFormula.length() == 0) break;
	   			if(GradingInf.RightFormula.length() == 0) break;
	   			switch(GradingInf.UpFormula.charAt(0)){
	   				case 'L':
	   					tempint3= 1;
	   					tempint4 = StrToInt(GradingInf.UpFormula.substring(1));
	   					break;
	   				case 'C':
	   					tempint3 = 3;
	   					tempint4 = StrToInt(GradingInf.UpFormula.substring(1));
	   					break;
						}
				// A RightFormula that names a line or curve makes the two meet; anything else is a
				// length to stretch by, where '%' sets the last argument and a backslash the
				// fifth.
				switch(GradingInf.RightFormula.charAt(0)){
	   				case 'L':
	   					tempint1 = 1;
	   					tempint2 = StrToInt(GradingInf.RightFormula.substring(1));
	   					patLine.MeetLine(PtNo, tempint3, tempint4,
														tempint1, tempint2);
	   					break;
	   				case 'C':
	   					tempint1 = 3;
	   					tempint2 = StrToInt(GradingInf.RightFormula.substring(1));
	   					patLine.MeetLine(PtNo, tempint3, tempint4,
														tempint1, tempint2);
	   					break;
	   				default:
	   					tempint1 = (int) CalcFormula( patLine, GradingInf.RightFormula, false);
	   	    			tempint2 = 0;
	   	    			if((-1) != GradingInf.RightFormula.indexOf('%')) tempint2 = 1;
	   	    			if((-1) == GradingInf.RightFormula.indexOf('\\')) 
	   	    				patLine.StretchLine(PtNo, tempint3, tempint4
	   	    					, tempint1, 0, tempint2);
	   	    			else
	   	    				patLine.StretchLine(PtNo, tempint3, tempint4
	   	    					, tempint1, 1, tempint2);
	   				}
	   			}
	   			break;
	   		case 8:
	   			/////////// CurveThruPt
	   			{
   				// UpFormula must be 'C' followed by a curve number of at least 1.
   				if(GradingInf.UpFormula.length() < 2) break;
	   			if(GradingInf.UpFormula.charAt(0) != 'C') break;
	   			int curNo = StrToInt(GradingInf.UpFormula.substring(1));
	   			if(curNo < 1) break;
	   			// The points are the origin, up to five points from RightFormula tokens with their
	   			// first character skipped, and then PtNo; "P3,P7" gives origin, 3, 7, PtNo and a
	   			// count of 4. The count passed is the number of filled entries.
	   			Point [] tPnt=new Point [7];
	   			tPnt[0] = patLine.getPoint1(OriPtNo);
				StringTokenizer sep = new StringTokenizer(GradingInf.RightFormula,",", false);
				int tempLine = 1;
				while(sep.hasMoreTokens()){
					sData = sep.nextToken();
					tPnt[tempLine] = patLine.getPoint1(StrToInt(sData.substring(1)));
					tempLine++;
					if(tempLine > 5) break;
					}
				tPnt[tempLine] = patLine.getPoint1(PtNo);
				patLine.CurveThruPt(curNo, tempLine+1, tPnt);
	   			}
	   			break;
	   		case 10:
	   			/////////// MoveVertPt
	   			{
	   			int tempint1, tempint3, tempint4;
		   		tempint1 = tempint3 = tempint4 = 0;
	   			// The UpFormula letter L, C or E picks style 1, 3 or 2 (any other letter gives 0),
	   			// and the digits after it give the number; RightFormula is the amount.
	   			if(GradingInf.UpFormula.length() < 2) break ;
		   		switch(GradingInf.UpFormula.charAt(0)){
	   				case 'L':
	   					tempint3 = 1;
	   					break;
	   				case 'C':
	   					tempint3= 3;
	    				break;
	   				case 'E':
	   					tempint3 = 2;
	    				break;
					}
				tempint4 = StrToInt(GradingInf.UpFormula.substring(1));
	   			tempint1 = (int) CalcFormula( patLine, GradingInf.RightFormula, false);
				patLine.MoveVertPt(PtNo, OriPtNo, tempint3, tempint4, tempint1);
	   			}
	   			break;
	   		case 11:
	   			/////////// EnlargeAll
	   			{
			   	if(GradingInf.UpFormula.length() < 2) break;
			   	if(GradingInf.RightFormula.length() < 1) break;
			   	int tempint3 = 0;
			   	int tempint4 = 0;
				switch(GradingInf.UpFormula.charAt(0)){
					case 'L':
	   					tempint3= 1;
	   					break;
	   				case 'C':
	   					tempint3= 3;
	   					break;
					}
					tempint4 = StrToInt(GradingInf.UpFormula.substring(1));
					// The integer part of RightFormula, read up to a space or bracket, is scaled
					// by UNIT_CM, so "3 X" gives 300000.
					int tempint1 = StrToInt(GradingInf.RightFormula);
					int tempint2 = UNIT_CM * tempint1;
					boolean tt2 = true;
					boolean tt3 = true;
					// Both axes apply unless RightFormula contains a space; then only an X or Y
					// found after the first character enables its axis.
					if(GradingInf.RightFormula.indexOf(' ') >= 0){
						tt2 = tt3 = false;
						if(GradingInf.RightFormula.indexOf('X') > 0)
							tt2 = true;
						if(GradingInf.RightFormula.indexOf('Y') > 0)
							tt3 = true;
						}
						patLine.EnlargeAll(PtNo, OriPtNo, tempint3, tempint4
						        ,tempint2, tt2, tt3);
	   			}		
	   			break;
	   		case 12:
	   			/////////// $ 変数へ値を記憶
	   			MemoryProc(patLine, GradingInf.UpFormula, GradingInf.RightFormula);
	   			break;
	   		case 13:
	   		{
				// Each formula is a number followed by a radius in cm in parentheses: "5(12)"
				// yields 5 and 1200000. A missing '(' ends the whole run.
				int tArcNo= StrToInt(GradingInf.UpFormula);
				int curCompR;
				int tStart;
				tStart = GradingInf.UpFormula.indexOf('(');
				if(tStart < 0)  return(GradingNo);
				curCompR = StrToInt(GradingInf.UpFormula.substring(tStart+1)) * UNIT_CM;
				int tArcNo2 = StrToInt(GradingInf.RightFormula);
				tStart = GradingInf.RightFormula.indexOf('(');	/// ２コンパス半径読込
				if(tStart < 0)  return(GradingNo);
				int r3 = StrToInt(GradingInf.RightFormula.substring(tStart+1)) * UNIT_CM;
				MeetTwoCompass( patLine, PtNo, tArcNo, tArcNo2, curCompR, r3);
	   			}
	   			break;
	   		case 14:
	   			{
	   			// UpFormula = 回転させる点番号 CSV
				// RightFormula = (向き 角度) 回転線番号
				if(GradingInf.RightFormula.length() < 5 ) return(GradingNo);
				int clockwise = GradingInf.RightFormula.charAt(0);
				int tempint1 = GradingInf.RightFormula.indexOf(')');
				if(tempint1 < 0) return(GradingNo);
				double dbAngle = StrToFloat(GradingInf.RightFormula.substring(2));
				int RotNo = StrToInt(GradingInf.RightFormula.substring(tempint1+3));
	   			/// split
				int []  PNo = new int[20];
				StringTokenizer sep = new StringTokenizer(GradingInf.UpFormula,",", false);
				tempint1 = 0;
				PNo[tempint1] = StrToInt(sep.nextToken());
				tempint1++;
				while(sep.hasMoreTokens()){
					PNo[tempint1] = StrToInt(sep.nextToken());
					if(tempint1 > 18) break;
					tempint1++;
					}
				if(clockwise == 'L')
					CRotatePoints(patLine, PtNo, OriPtNo, tempint1, PNo, 1, dbAngle, RotNo);
                else
					CRotatePoints(patLine, PtNo, OriPtNo, tempint1, PNo, -1, dbAngle, RotNo);
	   			}
	   			break;
	   		case 15:
	   			/////////// ChangeLineStyle
	   			{
	   			int tLeft;
			   	int tRight;
			   	if(GradingInf.UpFormula.length() < 2) break;
			    	int des = 0;
					switch(GradingInf.UpFormula.charAt(0)){
	   				case 'L': 
						des = 1;
						break;
	   				case 'C': 
						des = 3;
						break;
	   				case 'E': 
						des = 2;
						break;
	   				}
	   			tLeft = StrToInt( GradingInf.UpFormula.substring(1));
	   			tRight = StrToInt(GradingInf.RightFormula );
				// RightFormula holds the new style value, which is cast to short.
				patLine.ChangeLineStyle( des, tLeft, (short)tRight);
       			}
       			break;
	   		case 16:
	   			/////////// ReplaceChar
	   			patLine.ReplaceChar(PtNo, GradingInf.UpFormula);
	   			break;
	   		case 17:
	   			/////////// AdjustArc
	   			{
			   	int flag = -1;
			   	int tempint1 = 0;
			   	// 'R' gives a radius in cm scaled by UNIT_CM, while 'A' and 'K' give a value times
			   	// 1000, each read from index 2; "R:2.5" gives 250000 with flag 0. Any other letter
			   	// ends the run.
			   	if(GradingInf.RightFormula.length() < 4) break;
			    switch(GradingInf.RightFormula.charAt(0)){
			   		case 'R': 
			   			tempint1 =  (int)(  UNIT_CM * StrToFloat(GradingInf.RightFormula.substring(2)));
			   			flag = 0;
			   			break;
			   		case 'A': 
			   			tempint1 = (int)(  1000 * StrToFloat(GradingInf.RightFormula.substring(2)));
			   			flag = 1;
			   			break;
			   		case 'K': 
			   			tempint1 = (int)(  1000 * StrToFloat(GradingInf.RightFormula.substring(2)));
			   			flag = 2;
			   			break;
			   		default:
			   			break;
			   		}
			    if( -1 == flag ) return(GradingNo);
			    	patLine.AdjustArc(StrToInt(GradingInf.UpFormula), flag, tempint1);
	   			}
	   			break;
	   		case 18:
	   			/////////// MoveToVertFoot
	   			{
	   			int tempint3 = 0;
	   			if(GradingInf.UpFormula.length() < 2) break;
	    	    // Only 'L' or 'C' is accepted; any other letter ends the run.
	    	    switch(GradingInf.UpFormula.charAt(0)){
	   			   case 'L': 
	   				   tempint3 = 1;
	   				   break;
	   			   case 'C': 
	   				   tempint3 = 3;
	   				   break;
	   			   default:
	   				   return(GradingNo);
	    	    	}
	    	    patLine.MoveToVertFoot(PtNo, tempint3,StrToInt(GradingInf.UpFormula.substring(1)));
				}
	   			break;
			case 21:
	   			/////////////	Jump
	   			//  RightFormula 無視 必ず真として処理
	   			{
		   		// A value of 0, which an empty text also gives, moves to GradingLastKey. A leading
		   		// sign makes the jump relative: GradingNo is already the key plus 1, so adding
		   		// jump-1 lands on key+jump, and at key 10 "+3" continues at 13 while "-2"
		   		// continues at 8. Any other number is an absolute key.
		   		int jump = StrToInt(GradingInf.UpFormula);
		   		if(jump == 0) {			/// file 最後に飛ぶ
		    		GradingNo = GradingLastKey;
		    		}
		    	else{
		   			if(GradingInf.UpFormula.length() == 0) break;
		    	    	char c = GradingInf.UpFormula.charAt(0);
		    	    	if((c == '+')||(c == '-'))
		    	    		GradingNo += (jump-1);	// 相対ジャンプ
		    	    	else
		    	    		GradingNo = jump;		// 絶対ジャンプ
		    		}
	   			}
		   		break;
			case 22:
	   			/////////// MarkAngle
	   			{
		   		// Two point tokens, each with its first character skipped, are read from
		   		// UpFormula; a single token ends the run.
		   		Point [] PItemp = new Point[2];
				StringTokenizer sep = new StringTokenizer(GradingInf.UpFormula,",", false);
				PItemp[0] = patLine.getPoint1(StrToInt(sep.nextToken().substring(1)));
				if(sep.hasMoreTokens()) {
					PItemp[1] = patLine.getPoint1(StrToInt(sep.nextToken().substring(1)));
                    }
				else   return(GradingNo);
	   			/// get knum from Point Number
	   			int KyoriNo = patLine.getMarkKey(PtNo);
	   					if(KyoriNo <= 0) break;
				double KyoriAngle; 
				if(GradingInf.RightFormula.length() == 0) break;
				int tStart = GradingInf.RightFormula.indexOf('(');
				if(tStart < 0)
					KyoriAngle = StrToInt(GradingInf.RightFormula); 
                else
					KyoriAngle = StrToInt(GradingInf.RightFormula.substring(tStart+1)); 
				patLine.MarkAngle( KyoriNo, (int)KyoriAngle, PItemp);
	   			}
	   			break;
	   		case 23:
	   			patLine.DeleteMark(StrToInt(GradingInf.UpFormula), PtNo);
	   			break;
	   		case 24:
	   			{
	   			// Appends a length label in cm and inches to UpFormula; the inch value is the cm
	   			// value divided by 2.54 and rounded to one decimal, so 12.39 cm shows as 4.9 in.
	   			GradingInf.UpFormula += ": " ;
	   			int tempint1 = (int) CalcFormula( patLine, GradingInf.RightFormula, false);
	   			tempint1 = (int)(tempint1 * 100.0f / UNIT_CM);
	   			tempint1 += 5;
	   			Float dCm;
	   			dCm = tempint1 / 100.0f;
	   			GradingInf.UpFormula += dCm.toString();
	   			GradingInf.UpFormula += "cm(";
	   			dCm = (int)((dCm * 10.0f/2.540) + 0.5) / 10.0f ;
	   			GradingInf.UpFormula += dCm.toString();
	   			GradingInf.UpFormula += "in)";
	   			patLine.RegString(PtNo, OriPtNo, GradingInf.UpFormula );
	   			}
	   			break;
			default:
   			    break;
	   		}
			// The run ends after the record with the last key, or after a Jump past it, even when
			// higher keys exist.
			if(GradingNo > GradingLastKey) break;
		}
    	Log.d("Grading allplay",patLine.getPartsKey() + " ============end" );
		
		return(0);

	}
	///////////////////////////////////////////////////////////////////
	/// 文字列から整数を 
	/// ‘(‘以降読まないので 5(120)　→ 5 となる
	/// 
	/////////////////////////////////////////////////////////////////////
private int StrToInt(String num)
{
	int Nums = 0;
	String targ;
	try {
	    targ = num;
        if( 0 == num.length() ) return( Nums );
        if( '+' == num.charAt(0)) targ = num.substring(1);
        StringTokenizer sep = new StringTokenizer(targ,"()] ",  false);
        Nums = Integer.valueOf( ( sep.nextToken() ));
	
		}
	catch (NumberFormatException nfex) {
       }
	return(Nums);
	}
//////////////////////////////////////////////////////////////////////////////
//
private float StrToFloat(String num)
{
	float Nums;
	String targ;
	try {
		targ = num;
		if(0 == num.length()) return(0);
		if('+' == num.charAt(0))  targ = num.substring(1);
        StringTokenizer sep = new StringTokenizer( targ, "()]",  false);
        Nums = Float.valueOf( sep.nextToken() );
	
		}
	catch (NumberFormatException nfex) {
       return( 0 );
       }
	return(Nums);
}

//////////////////////////////////////////////////////////////////////////////
// $n の並びに右辺の計算値を記憶する
private void MemoryProc(pattern patLine, String upData, String rightData)
{
	// "$0,$3" with "10,#X+2" stores the two values in slots 20 and 23.
	int [] i  = new int [new StringTokenizer(upData, ",", false).countTokens()];
	int UseMax;
	String sData;	
	int i1;
	int val;
	
	if(upData.length() == 0) return;
	if(rightData.length() == 0) return;
	UseMax = 0;
	StringTokenizer sep = new StringTokenizer(upData,",", false);
	sData = sep.nextToken();
	while(sData.charAt(0) == '$'){
		i[UseMax] = StrToInt(sData.substring(1)) + 20;
		if(i[UseMax] > 39) return;
		UseMax++;
		if(!sep.hasMoreTokens()) break;
		sData = sep.nextToken();
		}
	// $ 以外の項目があれば何もしない
	if(sData.charAt(0) != '$') return;
	sep = new StringTokenizer(rightData,",", false);
	sData = sep.nextToken();
	i1 = 0;
	while(!(i1 >= UseMax) ){
		val = (int) CalcFormula( patLine, sData , false);		// value
		mConfInf[i[i1]].PartsNo = 99;	// 適当な使ってない整数
		mConfInf[i[i1]].LLength = val;
        i1++;

        if(!sep.hasMoreTokens()) break;
        sData = sep.nextToken();        
		}

	return;
}
//////////////////////////////////////////////////////////////////////////////
private void MoveCompass(pattern  patLine, int pt, int org, int lineCircle, int r, int flag1)
{
	Point vit = new Point();
	Point pItem;
	Point pItem1 = patLine.getPoint1(pt);
	Point pItem2 = patLine.getPoint1(org);
	double Dtemp;
	double bLength;
	// bLength is sqrt(r^2 - d^2), where d is the distance from org to the foot point. Starting
	// from the foot, the new position is found by internal division toward pt when pt lies beyond
	// r, and otherwise by external division by bLength minus the foot-to-pt distance. When r is
	// shorter than d nothing moves.
	if(lineCircle != 0 ){
		pItem = patLine.getPoint1(lineCircle);
		Point ppoint = new Point();
		int [] tpl = new int [2];
		if(! (patLine.VerticalFoot(pItem2, pItem1, pItem,  tpl))) 	return;
		ppoint.x = tpl[0];
		ppoint.y = tpl[1];
		double length0p = patLine.dist2pts(pItem2, pItem1);
		double length1p = patLine.dist2pts(pItem2, ppoint);
		double length2p = patLine.dist2pts(pItem1, ppoint);
		double length3  = r;
        if(length3 < length1p) return;
		Dtemp = length3 * length3;
		double Dtemp1 = length1p * length1p;
		bLength = Math.sqrt((Dtemp - Dtemp1));

		if(length0p > r ){
			if(! (patLine.DivInternal(ppoint, pItem1, bLength, tpl))) return;
			}
           else{
			if(! (patLine.DivExternal(ppoint, pItem1, bLength - length2p, tpl))) return;
			}
        vit.x = tpl[0];
		vit.y = tpl[1];
		patLine.MoveParallel(pt,vit.y-pItem1.y,vit.x-pItem1.x,flag1,0);
		}
	else{
		vit.x = pItem1.x;
		double doubleV = pItem1.y - pItem2.y;
		Dtemp = r;
		// When |dy| exceeds r the root is NaN, which casts to 0, so pt moves to org's x.
		bLength = Math.sqrt(Dtemp * Dtemp - doubleV * doubleV);
		if(pItem1.x > pItem2.x)
			pItem1.x = pItem2.x + (int)(bLength);
        else
            pItem1.x = pItem2.x - (int)(bLength);
		// lineCircle is 0 in this branch, so the vertical offset passed is zero.
		patLine.MoveParallel(pt,lineCircle,pItem1.x - vit.x,flag1,0);
		}
	return;
}
//////////////////////////////////////////////////////////////////////////////
/// 2つのコンパスの交点へ移動
private void MeetTwoCompass(pattern  patLine, int point, int org, int org2, int  r1, int  r2)
{
	Point vi;
	double an, an2;
	Point pItem  = patLine.getPoint1(org);
	Point pItem1 = patLine.getPoint1(org2);
	double nd = patLine.dist2pts(pItem, pItem1);
	if(nd < 100.0 ) return;
	Point pItem2 = patLine.getPoint1(point);
	// Circles that do not reach each other, or one inside the other, have no intersection, so
	// nothing moves.
	if(nd > (double)r1 + r2 || nd < Math.abs((double)r1 - r2)) return;
	double Dtemp = (double)(r1) * (double)(r1);
	double Dtemp1 = (double)(r2) * (double)(r2);
	Dtemp -= Dtemp1;
	double dd = nd * nd + Dtemp;
	Dtemp = r1; 
	double dd1 = nd * 2.0 * Dtemp;
	double nr2 = dd / dd1;
	double dlen = Math.acos( nr2 );
	an = patLine.GetAngleOfLine(pItem, pItem1);
	an2 = an + dlen;
	vi = new Point();
	vi.x = (int)(Dtemp * Math.cos(an2));
	vi.x = vi.x + pItem.x;
	vi.y = (int)(Dtemp * Math.sin(an2));
	vi.y = vi.y + pItem.y;
	patLine.MoveParallel(point, vi.y - pItem2.y, vi.x - pItem2.x, 0, 0);
	}
//////////////////////////////////////////////////////////////////////////////
/// 点の回転
private void CRotatePoints(pattern  patLine, int org, int lineCircle, int  c, int [] np, int dir, double angleOfDeg, int kaitenNo)
{
	Point cPitem;
	Point center = new Point();
	double[] npP = new double[2];
	double[] dd = new double[2];
	double dRad = angleOfDeg;
	dRad = dRad * (PI / 180.00);	// convert rad
	double fRad = Math.abs(dRad);
	// Angles under 0.002 rad, about 0.11 degrees, do nothing.
	if(fRad < 0.002) return;
	Point bPitem = patLine.getPoint1(lineCircle);
	Point oPitem = patLine.getPoint1(org);
	double lenSP = patLine.dist2pts(bPitem, oPitem);
	double lenRot = 0;
	double a ,b, c1;		// 距離、角度、汎用
	if(lenSP > 10000 ){
		a = fRad / 2.0;	// half angle
		b = Math.tan(a);
		b = lenSP / 2.0 / b;
		center.x = (oPitem.x + bPitem.x) / 2;
		center.y = (oPitem.y + bPitem.y) / 2;
		a = patLine.GetAngleOfLine(oPitem, bPitem);	// 起点原点との角度
		a = a + dir * PI / 2.0;	// 内向き外向きを９０度加減する
		npP[0] = Math.cos(a) * b + center.x;
		npP[1] = Math.sin(a) * b + center.y;
		// The radius b/cos(angle/2) goes to slot 28, which is also the slot that $8 reads; PartsNo
		// 99 marks it as used.
		mConfInf[28].PartsNo = 99;
		mConfInf[28].LLength = (float) (b / Math.cos(fRad / 2.0));
		}
    else	{	/// pt and org は近い
		int [] tpl = new int [2];
		if(! (patLine.getLineInf(kaitenNo, tpl)))	return;	
		if(lineCircle == tpl[0]) cPitem = patLine.getPoint1(tpl[1]); 
        else cPitem = patLine.getPoint1(tpl[0]);
		lenRot = patLine.dist2pts(bPitem, cPitem);
		b = mConfInf[28].LLength;
		// The centre can be placed only when the saved radius is at least as long as the segment;
		// npP is then bPitem + (cPitem - bPitem)*b/lenRot.
		if(b < lenRot ) return;	/// できない
		c1 = b - lenRot;
		npP[0] = (cPitem.x * b - bPitem.x * c1)/ lenRot;
		npP[1] = (b * cPitem.y - c1 * bPitem.y)/ lenRot;
		}

	double tl, tt1;
	// Each point is rotated by dRad about npP and moved by the truncated difference; the sign of
	// the angle sets the turning direction, while dir only picked the side of the centre.
	for(int i=0; i < c; i++){
		cPitem = patLine.getPoint1(np[i]);
		dd[0] = cPitem.x;	// backup
		dd[1] = cPitem.y;	// backup
		tl = dd[0] - npP[0];
		tt1 = dd[1] - npP[1];
		dd[0] = patLine.BSrotatePtX( dRad, tl, tt1 )+ npP[0];
		dd[1] = patLine.BSrotatePtY( dRad, tl, tt1 ) + npP[1];

		oPitem.x = (int) dd[0];			
		oPitem.x -= cPitem.x;
		oPitem.y = (int) dd[1];
		oPitem.y -= cPitem.y;

		patLine.MoveParallel(np[i],oPitem.y,oPitem.x,0,0);
		}
	return;
}

////////////////////////////////////////////////////////////////////////////////////
// 基点からｈ，ｖ移動する
private void MoveXY(pattern  patLine, int point, int org, int h, int v, int flag1)
{
	Point pItem = patLine.getPoint1(point);
	Point pItem1 = patLine.getPoint1(org);
	patLine.MoveParallel( point, (pItem1.y - pItem.y) + h,(pItem1.x - pItem.x) + v, flag1,0);
	return;
}
//////////////////////////////////////////////////////////////////////////////////
// 外部参照を長さに置き換えて関数を計算する
private String ComposeProc( pattern  patLine, String formulaS, int [] tSta)
{
	String rightS = formulaS;
	int i, i1;

	Point [] PtEnc = new Point[10];
	for(i1=0; i1<10; i1++) {
        PtEnc[i1] = new Point(0,0);
        }

	rightS = ExtractFormula(patLine, rightS);
			// 部品キーにより　必要ファイルを　デザインから開いて計算
	i = CutExtRef( rightS, PtEnc );
	// With no reference, or with an unmatched '[', the text goes straight to function evaluation.
	if(i <= 0) return(CalcFunction(rightS));
	
	String extS = rightS;
	pattern patLine1=null;
	for(i1=0; i1 < i; i1++){
		/// 外部図面の時, データ分解
		CConfInf SearchINF = AnalyzeExtRef( rightS, PtEnc[i1]);
	
		if( 4 == tSta[0]) {		/// MoveMarkPt: 線種と線番号を返す
			tSta[0] = SearchINF.LineStyle;
			tSta[1] = SearchINF.LineNo;
   			break;
   			}
			
		/// 外部参照あり
		if( SearchINF.PartsNo > 0 ){
			SearchINF.LLength = SearchTable(SearchINF);
			if( SearchINF.LLength == -1 ){
				// save_Key avoids loading the same part again when the previous miss in this
				// formula already loaded it, as happens when the cache slots are full.
				int save_Key = -9;
				if(patLine1 != null) save_Key = patLine1.getPartsKey();
				// same partsNo	なら再解析せず
				if(save_Key != SearchINF.PartsNo) { 
            		Log.d("Gr ComposeProc","gr=" + SearchINF.PartsNo );
        			design desLine = patLine.getDesign();
					int noParts = desLine.getnoParts();
    				int pno = desLine.getPartsSeq(SearchINF.PartsNo); 
    				int posLine = desLine.getPartsPos(pno);
			        String fname = desLine.getFilename();
			   		patLine1 = new pattern( desLine, fname, posLine, SearchINF.PartsNo);

						int grstart = desLine.getGradingPos(pno);	// No から該当の grのある場所
						int grend;
						if((pno+1) < noParts)	// 最後の部品でなければＥｎｄ指定
							grend = desLine.getPartsPos( pno+1 );
						else 	grend = -1;	// read to last of file
					new grading(fname,grstart, grend).allPlay(patLine1);

						System.gc();
            	    }
				SearchINF.LLength = GetExtRefLength(patLine1, SearchINF);
				// The measured length is cached so that later records reuse it.
				SetTable(SearchINF);
				}
			}
		else{
			SearchINF.LLength = GetExtRefLength(patLine, SearchINF );
			}
		// The replaced text spans both brackets, and ItemToValue replaces it only where it stands
		// as one whole token between operators, so "[200:L1]*2" becomes "12.5*2".
		extS = ItemToValue(extS, rightS.substring(PtEnc[i1].x, PtEnc[i1].y+1),
                    Float.valueOf(SearchINF.LLength).toString());
		}
	rightS = extS;
		
	return( CalcFunction(rightS));
	}
	
	
///////////////////////////////////////////////////////////////////////////////////		
//
// #X, #Y, @X, @Y, $n を数値文字列に変換
/// #X, #Y = base point	@X, @Y = focus point
		
private String ConvSymbolToValue( pattern patLine, int point, int org, String stArg)
{
	String  sTemp;
	Point basept = new Point(0, 0);
	Point focpt = new Point(0, 0);
	int i;
	Float numData;
	float fDiv = UNIT_CM;

	if( stArg.length() < 2) return(stArg);
	
	if( org != 0){
		basept = patLine.getPoint1(org);
		}
	if( point != 0 ){
		focpt = patLine.getPoint1(point);
		}
	// After '?>' the text following ';' is kept, unless the point lies left of the origin, in
	// which case the first part from index 3 is kept; without a ';' the result is empty.
	if((stArg.charAt(0) == '?')&&(stArg.charAt(1) == '>')) {
		StringTokenizer sep = new StringTokenizer(stArg, ";", false);
		sTemp = sep.nextToken();
		if(sep.hasMoreTokens()) {
			stArg = sep.nextToken();
			if( focpt.x < basept.x )
					stArg = sTemp.substring(3);
			}
        else {
			stArg = "";
			}
		}

					
	if(stArg.length() <= 0) return("");	
	///// #x, #y, @x, @y //////////////////////////////////////////				
	numData = basept.x / fDiv;
	stArg = ItemToValue( stArg,"#X", numData.toString());

	numData = basept.y / fDiv;
	stArg = ItemToValue( stArg,"#Y", numData.toString());

	numData = focpt.x / fDiv;
	stArg = ItemToValue( stArg,"@X", numData.toString());

	numData = focpt.y / fDiv;
	stArg = ItemToValue( stArg,"@Y", numData.toString());
	
	///// $0, $1..　の数値をセレクト ///////////////////////////
	for(i=20; i< 40; i++){
		if(mConfInf[i].PartsNo != 0){
			Float fData = mConfInf[i].LLength / fDiv; 
			stArg = ItemToValue(stArg,"$" + (i - 20),
                    fData.toString());
			}
		}
	
	return(stArg);

	
	}


///////////////////////////////////////////////////////////////////////////////////
//	条件を適用して有効な計算式だけのＧＲに変換
private String ExtractFormula(pattern patLine, String stArg)
{
	String sTemp;
	int i;
	
	
	if(0 == stArg.length()) return(stArg);

	/// ?を先頭に構文分解
	if(stArg.charAt(0) != '?') return(stArg);
	
	char cType = stArg.charAt(1);
	if(cType != '<'){
		// The size named by the second character, divided by size W, is compared with 1.3 for 'B'
		// and 1.2 otherwise. Below that ratio, or with W under 1, the first part from index 3 is
		// kept, otherwise the part after ';'. With W 50 and B 70 the ratio 1.4 keeps the second
		// part.
		float ratio = (cType == 'B') ? 1.3f : 1.2f;
		float width = patLine.getSizeValue( "W",false );
		float value = patLine.getSizeValue( stArg.substring(1,2),false );

		// 0 = narrow, 1 = broad
		i = ((width < 1) || ((value / width) < ratio)) ? 0 : 1;
		/// 最初のセミコロン前後で分解
		StringTokenizer sep = new StringTokenizer(stArg, ";", false);
		sTemp = sep.nextToken();
		if(sep.hasMoreTokens()){
			stArg = sep.nextToken();
			if( i != 1 )
					stArg = sTemp.substring(3);
			}
        else
			stArg = "";
		return(stArg);
		}

	// ?<条件:正の時;負の時   ";" ":"で分割するのみ ([] 内は分割しない)
	StringTokenizer sep = new StringTokenizer(stArg,":;[]", true);
	StringBuffer work = new StringBuffer("");
	int bracket = 0 ;	// in []
	while(sep.hasMoreTokens()){
	    String tk = sep.nextToken();
		if(tk.equals(":") && (bracket == 0)) break;	/// ":" でbracket 外
		work.append(tk);
		if(tk.equals("[")) bracket = 1;
		if(tk.equals("]")) bracket = 0;
		}
	String first = work.toString();

	work = new StringBuffer("");
	bracket = 0;
	while(sep.hasMoreTokens()){
	    String tk = sep.nextToken();
		if(tk.equals(";") && (bracket == 0)) break;
		work.append(tk);
		if(tk.equals("[")) bracket = 1;
		if(tk.equals("]")) bracket = 0;
		}
	String second = work.toString();

	work = new StringBuffer("");
	bracket = 0;
	while(sep.hasMoreTokens()){
	    String tk = sep.nextToken();
		if(tk.equals(";") && (bracket == 0)) break;
		work.append(tk);
		if(tk.equals("[")) bracket = 1;
		if(tk.equals("]")) bracket = 0;
		}
	String third = work.toString();

	Point [] PtEnc = new Point[10];
	int i1;
	for(i1=0; i1<10; i1++) {
        PtEnc[i1] = new Point(0,0);
        }
	// Bracket references in the condition are resolved as in ComposeProc, except that the part is
	// found by scanning part keys in order.
	String condS = first.substring(2);
	i = CutExtRef( condS, PtEnc );
	if(i > 0){
		String extS = condS;
		pattern patLine1 = null;
		for(i1=0; i1 < i; i1++){
			CConfInf SearchINF = AnalyzeExtRef( condS, PtEnc[i1]);
			if( SearchINF.PartsNo > 0 ){
				SearchINF.LLength = SearchTable(SearchINF);
				if( SearchINF.LLength == -1 ){
					int save_Key = -9;
					if(patLine1 != null) save_Key = patLine1.getPartsKey();
					if(save_Key != SearchINF.PartsNo) {
						design desLine = patLine.getDesign();
						int noParts = desLine.getnoParts();
						// 部品キーから部品の順番を探す
						int pno = 0;
						int key = 0;
						for(;;){
							if(pno >= noParts){
								pno = key;
								break;
								}
							key = desLine.getPartsKey(pno);
							if(key == SearchINF.PartsNo) break;
							pno++;
							}
						int posLine = desLine.getPartsPos(pno);
						String fname = desLine.getFilename();
						patLine1 = new pattern( desLine, fname, posLine, SearchINF.PartsNo);
						int grstart = desLine.getGradingPos(pno);
						int grend;
						if((pno + 1) < noParts)
							grend = desLine.getPartsPos(pno + 1);
						else	grend = -1;
						new grading(fname, grstart, grend).allPlay(patLine1);
						System.gc();
						}
					SearchINF.LLength = GetExtRefLength(patLine1, SearchINF);
					SetTable(SearchINF);
					}
				}
			else{
				SearchINF.LLength = GetExtRefLength(patLine, SearchINF );
				}
			extS = ItemToValue(extS, condS.substring(PtEnc[i1].x, PtEnc[i1].y+1),
	                    Float.valueOf(SearchINF.LLength).toString());
			}
		condS = extS;
		}

	// A condition of zero or more picks the second part, so "?<H-60:2;3" gives "2" with size H 62
	// and "3" with size H 58.
	if( CalcFormula( patLine, condS, false) >= 0) stArg = second;	/// 正の時は１番目
    else stArg = third;					/// 負時は 2番目
	return(stArg);
	
	}
	
//////////////////////////////////////////////////////////////////////////////
//	[200123 L1], [220223 C1 2 3]
// return : 発見した kakko の数 ( ] が無ければ -1 )
// 出力 pos : カッコの開始地点と終了地点
///////////////////////////////////////////////////////////////////////////////
private int CutExtRef(String s, Point [] pos)
{

	int i, tempint1, tempint2, tempint3;
	StringBuffer string1;
	
	string1 = new StringBuffer(s);        

	tempint1 = 0;
	if( 0 == s.length() ) return(tempint1);
	
	tempint1 = string1.append(" ").indexOf("[");
	if( tempint1 < 0) return( 0 );
	tempint1 = 0;	// return value
	tempint2 = 0;	// position
	tempint3 = 0;	// [ has Done
	// Positions are the indices in s of each '[' and its ']', computed from token lengths;
	// "[200:L1]+[300:C2]" gives (0,7) and (9,16) and returns 2. A ']' before any '[' stops the
	// scan, and a second '[' before a ']' moves the start.
	StringTokenizer sep = new StringTokenizer(s, "[]", true);
		while(sep.hasMoreTokens()){
		    String tk = sep.nextToken();
			tempint2 += tk.length();
			//	[ or ] はDelimiter で抜け出る
			if( tk.equals("[")) {
				pos[tempint1].x = tempint2-1;
				tempint3 = 1;
				}
			else{
				if(!tk.equals("]") ) continue;
				if(tempint3 != 1) break;
				pos[tempint1].y = tempint2-1;
				tempint3 = 0;
				tempint1++;	/// カッコの数を進める
				}
			}
		
		if(tempint3 == 1)	// [ はあるが ] 無し
			i = -1;
		else
			i = tempint1;	/// count of kakko

		return( i );

}
///////////////////////////////////////////////////////////////////////////
// grading　テーブル内の外部参照kakkoを解析
// 	[部品KEY:線種線番号,点,点]
/////////////////////////////////////////////////////////////////////////
private CConfInf AnalyzeExtRef( String interString, Point position_kakko)
{
	 CConfInf ReturnINF = new CConfInf();
	
	String s = interString.substring(position_kakko.x, position_kakko.y);
 
	ReturnINF.PartsNo = -1;		// return 予定の値
	ReturnINF.LineStyle = -1;
	if(s.charAt(0) != '[') return( ReturnINF );	/// [　無い時
    s = s.substring(1);							/// [ 抜き
	// Splitting happens only at ':', ',' and ']', so a space after the key makes the key fail to
	// parse, and any parse failure sets the key to -1.
	StringTokenizer  sep = new StringTokenizer(s,":,]", false);
	String sData = sep.nextToken();

				
	try {
		ReturnINF.PartsNo = Integer.valueOf( sData );	/// 部品KEY
		
      	    if(!sep.hasMoreTokens() ) return(ReturnINF);
    		sData = sep.nextToken();
	  		switch(sData.charAt(0)){
				case 'L':
	   				ReturnINF.LineStyle = 1;
	   				ReturnINF.LineNo = Integer.valueOf(sData.substring(1));
	   				break;
				case 'C':
					ReturnINF.LineStyle = 3;
	    		    ReturnINF.LineNo = Integer.valueOf(sData.substring(1));
	  	    		if( sep.hasMoreTokens() ){ 
	   					ReturnINF.PtFrom = Integer.valueOf(sep.nextToken());
						if(sep.hasMoreTokens())
	    			    	ReturnINF.PtTo = Integer.valueOf(sep.nextToken());
    					else
    					    ReturnINF.PtTo = 0;
						}
				    else{
	    			    ReturnINF.PtFrom = 0;
	    			    ReturnINF.PtTo = 0;
					    }
				    break;
				case 'P':
					switch(sData.charAt(1)){
						case 'X':
							ReturnINF.LineStyle = 11;
							ReturnINF.LineNo = Integer.valueOf(sData.substring(2));
							break;
						case 'Y':
							ReturnINF.LineStyle = 12;
							ReturnINF.LineNo = Integer.valueOf(sData.substring(2));
							break;
						default:
							ReturnINF.LineStyle = 10;
							ReturnINF.LineNo = Integer.valueOf(sData.substring(1));
							break;
						}
		     		if(  sep.hasMoreTokens() ) ReturnINF.PtFrom = Integer.valueOf(sep.nextToken());
			        break;
				case 'E':
		     		ReturnINF.LineStyle = 2;
		     		ReturnINF.LineNo = Integer.valueOf(sData.substring(1));
		     		break;
				case 'D':
		     		ReturnINF.LineStyle = 20;
		     		ReturnINF.LineNo = Integer.valueOf(sData.substring(1));
		     	    if(  sep.hasMoreTokens() ) ReturnINF.PtFrom = Integer.valueOf(sep.nextToken());
		     	    break;
				case 'A':
	    			char char3 = sData.charAt(1);
	    			ReturnINF.LineNo = Integer.valueOf(sData.substring(2));
	    			switch(char3){
    					case 'L':
    						/// 線の角度
    						ReturnINF.LineStyle = 60;
    		    		    if(sep.hasMoreTokens()) ReturnINF.PtFrom = Integer.valueOf(sep.nextToken());
							break;
    					case 'P':
    						/// 3点の角度
    						ReturnINF.LineStyle = 61;
    		    			if(sep.hasMoreTokens() ){ 
    						ReturnINF.PtFrom = Integer.valueOf(sep.nextToken()); 
    						if(sep.hasMoreTokens())
    							ReturnINF.PtTo = Integer.valueOf(sep.nextToken());
    						else
    			    		 	ReturnINF.PtTo = -1;
    						}
  					    break;		
    					default:
    						ReturnINF.LineStyle = -1;
    				}
	    			break;
	    		}
		} catch (NumberFormatException nfex) {
		ReturnINF.PartsNo = -1;
	  	}
		
		return( ReturnINF );

	}

//////////////////////////////////////////////////////////////////////////////
// 外部参照の長さ (cm) または角度を求める
private float GetExtRefLength(pattern patLine, CConfInf SearchINF)
{
	switch(SearchINF.LineStyle){
		case 1:
			SearchINF.LLength = (float) patLine.getLineLength(SearchINF.LineNo);
			SearchINF.LLength = (float) ((double) SearchINF.LLength / UNIT_CM);
			break;
		case 2:
			SearchINF.LLength = (float) patLine.getArcLength(SearchINF.LineNo);
			SearchINF.LLength = (float) ((double) SearchINF.LLength / UNIT_CM);
			break;
		case 3:
			SearchINF.LLength = (float) patLine.getCurveLength(SearchINF.LineNo, SearchINF.PtFrom, SearchINF.PtTo);
			SearchINF.LLength = (float) ((double) SearchINF.LLength / UNIT_CM);
			break;
		case 10:
		case 11:
		case 12:
			SearchINF.LLength = (float) patLine.getPointLength(SearchINF.LineStyle, SearchINF.LineNo, SearchINF.PtFrom);
			SearchINF.LLength = (float) ((double) SearchINF.LLength / UNIT_CM);
			break;
		case 20:
			SearchINF.LLength = (float) patLine.getDistance(SearchINF.LineNo, SearchINF.PtFrom);
			SearchINF.LLength = (float) ((double) SearchINF.LLength / UNIT_CM);
			break;
		case 60:
			SearchINF.LLength = (float) patLine.getAngleLine(SearchINF.LineNo, SearchINF.PtFrom);
			break;
		case 61:
			SearchINF.LLength = (float) patLine.getAngle3pts(SearchINF.LineNo, SearchINF.PtFrom, SearchINF.PtTo);
			break;
		default:
			break;
		}
	// 小数点以下３桁に丸める
	SearchINF.LLength = (float) (SearchINF.LLength * 1000.0);
	SearchINF.LLength = Math.round(SearchINF.LLength);
	return( SearchINF.LLength / 1000.0F );
}
 
/**
 * Evaluates a formula to an integer in UNIT_CM units. Doubled signs are merged, text from the
 * first space onward is dropped, and each token whose first character is above '9', such as a
 * letter, is replaced by that size from patLine. With W at 40, "W/2" becomes "40.0/2" and returns
 * 2000000, and an empty text gives 0.
 */
private long CalcFormula( pattern  patLine, String s, boolean UsePrevious)
{
    long d;

    if(0 == s.length())  return( 0 );
	// The order of the merges handles runs of signs: "3---2" becomes "3+-2" and then "3-2".
	s = Omit2Sign(s, "--", "+");
	s = Omit2Sign(s, "-+", "-");
	s = Omit2Sign(s, "++", "+");
	s = Omit2Sign(s, "+-", "-");

	int spaceP = s.indexOf(' ');
	if(spaceP > 0 ) s = s.substring(0,spaceP);
	
	StringTokenizer sep = new StringTokenizer(s,"(+-*/);<", false);
	while(sep.hasMoreTokens()){
	    String sData = sep.nextToken();
		if(sData.charAt(0) > '9')  /// 数字以外は項目
			s = ItemToValue( s, sData,Float.valueOf(patLine.getSizeValue( sData,UsePrevious)).toString());
		}
	d = CalcExpr( s ) ;
	return(d);
	
	}

	
	////////////////////////////////////////////////////////////////////////
	/// string に含まれているsin, cos, tan, sqr関数を計算
	////////////////////////////////////////////////////////////////////////
private String CalcFunction(String stArg)
{
	String sData, sNum;
	int i, ii, iEnd, tType;
	boolean err = false;

	for(;;){
		tType = 0;
		ii = stArg.indexOf("sin" );
		if(ii < 0) {
			tType = 1;
			ii = stArg.indexOf ( "cos");
			if(ii < 0) {
				tType = 2;
				ii = stArg.indexOf ("tan" );
				if(ii < 0) {
					tType = 3;
					ii = stArg.indexOf("sqr");
				    if(ii < 0) break;	/// done calculation
   		    		}
				}
			}
		if(stArg.charAt(ii + 3) != '('){ err = true; break; }	/// not calc
		sData = stArg.substring(ii);
		iEnd = sData.indexOf(')');
		if(iEnd < 1){ err = true; break; }	/// not calc
		sNum  = sData.substring( 4, iEnd);		// (27)
		try {
			float fNum = Float.valueOf( sNum	);
			sData = "";	/// for leftcut
			if( ii != 0 )  sData = stArg.substring( 0, ii);
			StringBuffer string1 = new StringBuffer(sData);
			switch( tType ){
				case 0:
					fNum = (float) Math.sin( (float)(fNum * PI / 180.0));
					break;
				case 1:
					fNum = (float) Math.cos( (float)(fNum * PI / 180.0));
					break;
				case 2:
					fNum = (float) Math.tan( (float)(fNum * PI / 180.0));
					break;
				case 3:
					fNum = (float) Math.sqrt( fNum);
					break;
			}
			string1.append(Float.toString(fNum));
			i = stArg.length();
			if( i > (ii + iEnd + 1)) {
			   sNum = stArg.substring(ii + iEnd + 1);
			   string1.append(sNum);
			   }
	    	stArg = string1.toString();
 	        }
	    catch (NumberFormatException nfex) {
	       err = true;
	       break;
	       }
		}
		
	if( err == true) stArg = "";		/// err:clear string
	return(stArg);

	}
 //////////////////////////////////////////////////////////////////////////////
 private String Omit2Sign(String s, String str, String sub)
 {
	int length = str.length();
	for(;;)
	{
		int k = s.indexOf(str);
		if(k < 0) break;
		StringBuffer string1 = new StringBuffer( s.substring(0, k) );
		string1.append(sub);
		string1.append( s.substring(k+length) );
		s = string1.toString();
	}
	return( s );

 }
 ////////////////////////////////////////////////////////////////////////////////
 //
 private String ItemToValue( String stArg, String Symbol, String rep)
 {
	StringBuffer string1 = new StringBuffer("");
	StringTokenizer sep = new StringTokenizer(stArg,"(+-*/);<",  true );
    /// Delimiter も収集
    while(sep.hasMoreTokens()){
            String tk = sep.nextToken();
    		if(tk.equals( Symbol )){
    			string1.append( rep );
            		} 
    		else {
        			string1.append(tk);
                    } 
    		}
	return( string1.toString() );
    }

/////////////////////////////////////////////////////////////////
// 式を計算して UNIT_CM 倍の値を返す
/////////////////////////////////////////////////////////////////	
private long CalcExpr(String s )
{
    /// 内側のカッコ内の数式を順次抜き取って計算し、値に置き換える
	String	item;
	StringBuffer string1 = new StringBuffer("");
	boolean switch1 =true;
	item = "";

	for( ; switch1 == true; ){
		StringTokenizer  sep = new StringTokenizer(s,"()", true);
		switch1 = false;
		boolean	first1 = true;
		while(sep.hasMoreTokens()){
		    String tk = sep.nextToken();
			if( tk.equals(")")){
				s = CalcDecimal(item);
                int i2 = string1.length();
                // Removes the '(' that was copied just before the group.
                if(i2 > 0) string1.setLength( i2-1 );
                string1.append(s);
                while( sep.hasMoreTokens()){
                    	string1.append( sep.nextToken());
                    	}
				switch1 = true;
				s = string1.toString();
				string1 = new StringBuffer("");
				break;
				}
    		if(first1 == false) string1.append( item );
    		else first1 = false;
			item = tk;	
			}
   		}

	item = CalcDecimal(item);
	long val = 0;
	try {
			float floatS = Float.valueOf( item );
			floatS *= UNIT_CM;
			val = (long) (floatS);
			}
	catch (NumberFormatException nfex2) {
		}
    return( val );

	}
	////////////////////////////////////////////////////////////////////////////////////
	//	カッコ内が解消になった後の処理
	//	乗算と除算を先に済ませ、続いて足し算引き算
	////////////////////////////////////////////////////////////////////////////////////
private String CalcDecimal( String s)
{
	String stemp = "";
	StringBuffer string1 = new StringBuffer("");
	boolean first0 = true;
	boolean first1 = true;
	float signN0 = 1.0f;
	float signN1;
	float f1, f2;
	int i;

	StringTokenizer  sep = new StringTokenizer(s,"*/+-", true);

	while(sep.hasMoreTokens()){
	    String tk;
		try {
			tk = sep.nextToken();
			if(tk.equals("*")){
				String tk1 = sep.nextToken();
				signN1 = 1.0f;
				if(tk1.equals("-")){		/// 数字の前の符号
					tk1 = sep.nextToken();
					signN1 = -1.0f;
					}
				f1 = Float.valueOf(stemp ) * signN0;
				f2 = Float.valueOf(tk1 ) * signN1;
				stemp = Float.toString(f1 * f2);
				// The '-' already written before the left operand has been folded into the
				// product, so it is removed: "-2*3" yields "-6.0" rather than "--6.0".
				if(signN0 == -1.0f ) {
					i = string1.length();
					if(i>0) string1.setLength(i-1);
					}
				signN0 = 1.0f;
				first1 = false;
				continue;
				}
			if(tk.equals("/")){
				String tk1 = sep.nextToken();
				signN1 = 1.0f;
				if(tk1.equals("-")){		/// 数字の前の符号
					tk1 = sep.nextToken();
					signN1 = -1.0f;
					}
				f1 = Float.valueOf(stemp ) * signN0;
				f2 = Float.valueOf(tk1 ) * signN1;
				stemp = Float.toString(f1 / f2);
				if(signN0 == -1.0f ) {
					i = string1.length();
					if(i>0) string1.setLength(i-1);
					}
				signN0 = 1.0f;
				first1 = false;
				continue;
				}
			if(first1 == false) string1.append(stemp);
			}
		catch (NumberFormatException nfex3) {
			break;
			}
		if(tk.equals("-")) signN0 = -1.0f;
		if(tk.equals("+")) signN0 = 1.0f;
		stemp = tk;
		first1 = false;
		}
	string1.append(stemp);

	String sAll = string1.toString();
	// A leading '+' is dropped, while a leading '-' stays as the sign of the first term and is
	// handled through signN2.
	if(string1.charAt(0) == '+') sAll = sAll.substring(1);
	StringBuffer string2 = new StringBuffer("");
	sep = new StringTokenizer(sAll,"+-", true);
	float signN2 = 1.0f;

	while(sep.hasMoreTokens()){
	    String tk;
		try {
			tk = sep.nextToken();
			if(tk.equals("+") && (first0 == false)){
				String tk1 = sep.nextToken();
				signN1 = 1.0f;
				if(tk1.equals("-")){
					tk1 = sep.nextToken();
					signN1 = -1.0f;
					}
				f1 = Float.valueOf(stemp ) * signN2;
				f2 = Float.valueOf(tk1 ) * signN1;
				stemp = Float.toString(f1 + f2);
				// As in the first pass, a '-' written before the left term is removed because it
				// was already applied through signN2.
				if(signN2 == -1.0f ) {
					i = string2.length();
					if(i>0) string2.setLength(i-1);
					}
				signN2 = 1.0f;
				first0 = false;
				continue;
				}
			if(tk.equals("-") && (first0 == false)){
				String tk1 = sep.nextToken();
				signN1 = 1.0f;
				if(tk1.equals("-")){
					tk1 = sep.nextToken();
					signN1 = -1.0f;
					}
				f1 = Float.valueOf(stemp ) * signN2;
				f2 = Float.valueOf(tk1 ) * signN1;
				stemp = Float.toString(f1 - f2);
				if(signN2 == -1.0f ) {
					i = string2.length();
					if(i>0) string2.setLength(i-1);
					}
				signN2 = 1.0f;
				first0 = false;
				continue;
				}
			if(first0 == false) string2.append(stemp);
			}
		catch (NumberFormatException nfex4) {
			break;
			}
		if(tk.equals("-")) signN2 = -1.0f;
		stemp = tk;
		first0 = false;
		}
	return(string2.append(stemp).toString());

	}

}
