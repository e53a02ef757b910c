/*
 * Splits a text body into pages of fixed-height line slices and makes one drawing view per page,
 * the first page also carrying a title and divider. The constructor converts sizes from dp to
 * pixels, sets up the paints, wraps the content with breakText, computes the page count and slices
 * the lines into ReadView instances. ReadView is an inner class, so every page reads the outer
 * paints, margins, title and sizes when it draws. Callers fetch the pages with getReadViews.
 */
package com.torbelio.android.cityguide.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torbelio.android.cityguide.R;
import com.torbelio.lib.util.DensityUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReadViewGroup {
    // 当前View占用的行数，不包括标题在内
    private int mLineCount;
    // 当前View占用的行数，包括标题在内
    private int mLineCountWithTitle;
    private int mHeight;
    private int mWidth;
    private Vector<String> mLines;
    private float mVisibleHeight; // 绘制内容的高
    private float mVisibleWidth; // 绘制内容的宽
    private List<ReadView> readViews;
    private String mContent;
    private String mTitle;
    private int mTextColor;
    private int mTextTitleColor;
    // 字体大小
    private int m_fontSize = 15;
    /**
     * These sizes start in dp and are replaced by pixel values in the constructor; mTitleSize
     * drives line capacity and the title baseline, while mTitleFontSize sets the title paint and
     * the divider position.
     */
    private int mTitleFontSize = 21;
    private int mLinePadding = 8;
    private int marginWidth = 18; // 左右与边缘的距离
    private int marginHeight = 30; // 上下与边缘的距离
    private int mTitleSize = 21;
    private int mTitleTopBottomPadding = 19;
    private int mTitleDividerHeight = 2;
    private int mTitlePadding = 15;
	private Paint mPaint;  
    private Paint mBoldPaint;
	private Paint mPaintDivider;
	private Paint mPaintTitle;
	
	private int pageCount;

    public ReadViewGroup(Context context, String content, String title, int width, int height) {
        this.mContent = content;
        this.mHeight = height;
        this.mWidth = width;
        this.mTitle = title;
        
        //单位转化
        m_fontSize = DensityUtil.dip2px(context, m_fontSize);
        mLinePadding = DensityUtil.dip2px(context, mLinePadding);
        mTitleFontSize = DensityUtil.dip2px(context, mTitleFontSize);
        mTitleTopBottomPadding = DensityUtil.dip2px(context, mTitleTopBottomPadding);
        mTitleDividerHeight = DensityUtil.dip2px(context, mTitleDividerHeight);
        mTitlePadding = DensityUtil.dip2px(context, mTitlePadding);
        marginWidth = DensityUtil.dip2px(context, marginWidth);
        marginHeight = DensityUtil.dip2px(context, marginHeight);
        mTitleSize = DensityUtil.dip2px(context, mTitleSize);
        
        //数据初始化
        mTextColor = context.getResources().getColor(R.color.text_color_black);
        mTextTitleColor = context.getResources().getColor(R.color.content_divider_color);
        
        //画笔初始化
        mPaintTitle = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintTitle.setTextAlign(Paint.Align.LEFT);
        mPaintTitle.setTextSize(mTitleFontSize);
        mPaintTitle.setColor(mTextColor);
        mPaintTitle.setFakeBoldText(true);
		
        mPaintDivider = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintDivider.setTextAlign(Paint.Align.LEFT);
        mPaintDivider.setStrokeWidth(mTitleDividerHeight);
        mPaintDivider.setColor(mTextTitleColor);
        
        mBoldPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBoldPaint.setTextAlign(Paint.Align.LEFT);
        mBoldPaint.setTextSize(m_fontSize);
        mBoldPaint.setColor(mTextColor);
        mBoldPaint.setFakeBoldText(true);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.LEFT);  
        mPaint.setTextSize(m_fontSize);
		mPaint.setColor(mTextColor);
        
        //内容处理
        breakText(mContent);
        
        //页数计算
		BigDecimal morePages = new BigDecimal(((mLines.size() - mLineCountWithTitle)) / (mLineCount*1.0f));
		morePages = morePages.setScale(0, BigDecimal.ROUND_UP);
		pageCount = morePages.intValue() + 1;
        
		//reateView
        readViews = new ArrayList<ReadView>();
        if(pageCount == 1){
        	Vector<String> lineDatas = new Vector<String>();
        	lineDatas.addAll(mLines);
        	ReadView readView1 = new ReadView(context, lineDatas, true);
            readViews.add(readView1);
        }else{
        	Vector<String> lineDatas = new Vector<String>();
        	// Clamped so a short text, including the pageCount of 0 or less case, puts all its
        	// lines on the first page without reading past the list end.
        	int size = mLineCountWithTitle > mLines.size() ? mLines.size() : mLineCountWithTitle;
        	lineDatas.addAll(mLines.subList(0, size));
        	ReadView readView1 = new ReadView(context, lineDatas, true);
            readViews.add(readView1);
            
        	for(int i = 0;i < pageCount - 1;i++){
        		Vector<String> lines = new Vector<String>();
        		// Page i starts after the first page's lines plus i full pages, and the last page
        		// runs to the list end to keep any partial remainder; with the numbers above the
        		// slices are [0,20), [20,45) and [45,50).
        		int begin = mLineCount*i + mLineCountWithTitle;
        		int end = i == pageCount - 2 ? mLines.size() : (i+1)* mLineCount +mLineCountWithTitle;
        		lines.addAll(mLines.subList(begin, end));
            	ReadView readView = new ReadView(context, lines, false);
                readViews.add(readView);
        	}
        }
    }

    public List<ReadView> getReadViews() {
        return readViews;
    }

	/**
	 * The constructor reads mLineCount, mLineCountWithTitle and mLines right after this call, so
	 * all three must be set here.
	 */
	public void breakText(String content) {

        mVisibleWidth = mWidth - marginWidth * 2;
        mVisibleHeight = mHeight - (marginHeight - mLinePadding) ;
        // Each line takes one font size plus one line padding of height; the title variant first
        // subtracts the title, its two paddings, the divider and the gap below it.
        mLineCount = (int) (mVisibleHeight / (m_fontSize + mLinePadding));
        mLineCountWithTitle = (int) ((mVisibleHeight - mTitleSize - mTitleTopBottomPadding*2 - mTitleDividerHeight - mTitlePadding) / (m_fontSize + mLinePadding));
        
        // String.split drops trailing empty strings, so blank lines at the very end of the content
        // produce no lines.
        String[] paraStrs = content.split("\r\n|\n");
        mLines = new Vector<String>();
        for (String str : paraStrs) {
            // An empty paragraph becomes an empty line so the blank gap counts in layout and page
            // count.
            if (0 == str.length())
                mLines.add(str);
            else {
                int nSize = 0;
                Vector<String> paraLines = new Vector<String>();
                while (str.length() > 0) {
                	// Paint.breakText returns how many leading characters fit in the visible
                	// width; that prefix becomes a line and the rest wraps on the next pass. Any
                	// <b> tags are measured as ordinary text here.
                	nSize = mPaint.breakText(str, true, mVisibleWidth, null);
                	String subStr = str.substring(0, nSize);
                	paraLines.add(subStr);
                	str = str.substring(nSize);
                }
                mLines.addAll(paraLines);
            }
        }
    }
    
    /**
     * Returns the text between the first <b> and the next </b> on the line, or null; a pair split
     * across two wrapped lines matches on neither.
     */
    private String boldText(String str){
    	String regex = "<b>(.*?)</b>";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        String text = null;
        if (matcher.find()) {
            text = matcher.group(1);
        }
        return text;
    }

    public class ReadView extends TextView {
        private Context mContext;
        private boolean mHasTitle;
        private Vector<String> mLines;

        public ReadView(Context context, AttributeSet attrs,
                Vector<String> lineDatas, boolean hasTitle) {
            super(context, attrs);
            this.mContext = context;
            this.mLines = lineDatas;
            this.mHasTitle = hasTitle;
        }

        public ReadView(Context context, Vector<String> lineDatas, boolean hasTitle) {
            super(context);
            this.mContext = context;
            this.mLines = lineDatas;
            this.mHasTitle = hasTitle;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int y = 0;
            if(mHasTitle){
	            canvas.drawText(mTitle, marginWidth, mTitleTopBottomPadding+mTitleSize, mPaintTitle);
	            canvas.drawLine(marginWidth, 2*mTitleTopBottomPadding+mTitleFontSize, mWidth - marginWidth, 2*mTitleTopBottomPadding+mTitleFontSize, mPaintDivider);
	            // Subtracting mLinePadding cancels the padding added before the first line, so the
	            // first baseline sits one font size below the divider gap.
	            y = 2*mTitleTopBottomPadding+mTitleFontSize+mTitleDividerHeight+mTitlePadding - mLinePadding;
            }else{
            	y = mTitlePadding - mLinePadding;
            }
            for (String strLine : mLines) {
                y += m_fontSize + mLinePadding;
            	Paint drawPaint = mPaint;
            	String boldText = boldText(strLine);
            	// Only the tagged text is drawn, in the bold paint; characters outside the tags
            	// are not drawn.
            	if(boldText != null){
            		drawPaint = mBoldPaint;
            		strLine = boldText;
            	}
                canvas.drawText(strLine, marginWidth, y, drawPaint);
            }
        }
    }
}
