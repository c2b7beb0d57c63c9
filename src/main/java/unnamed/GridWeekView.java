/*
 * Draws one week of timed entries as a grid: an optional left column of time labels, one column
 * per day with its day number, and a coloured block per entry clipped to the visible hours.
 * Vertical positions are minutes since the range's start hour times hourHeight, plus timelineTop,
 * and getEntryIdAt inverts that mapping to find the entry under a touch. Paints, calendars and
 * layout values come from WeekCalendarView. The scratch calendars entryStartCal and entryEndCal
 * are reused by both drawing and hit testing. PreferenceSettings flags pick the label style and
 * which text lines and badges are shown.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import de.galralor.androclass_d.main.CAL;
import de.galralor.androclass_d.main.Main;

import java.util.Calendar;
import java.util.List;

public class GridWeekView extends WeekCalendarView {
	public GridWeekView(Context p_context, int p_height, float p_density, int p_dayCount, HourRange p_hourRange,
			boolean p_showMark, List<DailyRange> p_timeMarks)
	{
		super(p_context, p_height, p_density, p_dayCount, p_hourRange, p_showMark, p_timeMarks);
		Resources res = p_context.getResources();
		// When TimeLimit is set, the left margin doubles so that drawHours has room for its time
		// or text labels.
		lineMargin = res.getDimensionPixelSize(R.dimen.weekEntryLineMargin);
		
		if(PreferenceSettings.TimeLimit>=1)leftMargin*=2;
	}

	@Override
	protected void drawHours(Canvas canvas) {
		
		// TimeLimit 0 keeps the parent's hour drawing; 1 labels each decorator by its start time,
		// and any other value labels it by its text.
		if(PreferenceSettings.TimeLimit==0)super.drawHours(canvas);
		else{
			// limit1 and limit2 are reused for every decorator through l1 and l2, so each
			// iteration overwrites them.
			Calendar limit1=DateSlotUtils.getGermanCalendar();
			Calendar limit2=DateSlotUtils.getGermanCalendar();

			subtitlePaint.setColor(Color.BLACK);
			gridPaint.setAlpha(50);
			int shift=padding;
			// The start hour in minutes is the origin of the vertical axis: with start hour 8, a
			// range starting at 9:30 gives b1 = 570 - 480 = 90 and y = timelineTop + 90 *
			// hourHeight.
			long b=hourRange.getStartHour()*60;
			
			int oldy=0;
			for(DailyRange tm: decorators){
				Calendar l1=limit1;
				Calendar l2=limit2;
				
				l1.setTime(tm.getFrom());
				l2.setTime(tm.getTo());
				
				int h1=l1.get(Calendar.HOUR_OF_DAY);		
				int m1=l1.get(Calendar.MINUTE);
				
				int h2=l2.get(Calendar.HOUR_OF_DAY);
				// Ranges that start before the visible start hour or end after the end hour are
				// skipped and do not update oldy.
				if(h1<hourRange.getStartHour()||h2>hourRange.getEndHour())continue;
				
				long b1=h1*60+m1-b;
				int tw=textMarginLeft;
				int y=timelineTop+(int)(b1*hourHeight);
				// A label and grid line are drawn only when strictly below the previous accepted
				// one, so ranges sharing a start row are labelled once.
				if(y>oldy){
					
					if(PreferenceSettings.TimeLimit==1){
						
						String m=m1+"";
						// Pads the minutes to two digits, so 9:05 is shown as "9:05" instead of
						// "9:5".
						if(m1<10)m="0"+m1;
						
						canvas.drawText(h1+":"+m,shift+tw,y,subtitlePaint);
						
					}
					else{
					canvas.drawText(tm.getText(),shift+tw,y,subtitlePaint);
					}
					canvas.drawLine(padding+leftMargin, y, width-padding*2, y, gridPaint);
				}
				oldy=y;
			}
			
			// marks the current time in the current week
			final Calendar now_cal=DateSlotUtils.getGermanCalendar();
			// The yellow current-time line is drawn only when CompactTabs is on and this view's
			// week number equals today's week of year.
			if(PreferenceSettings.CompactTabs&&weekOfYear==now_cal.get(Calendar.WEEK_OF_YEAR)){
				int h1=now_cal.get(Calendar.HOUR_OF_DAY);		
				int m1=now_cal.get(Calendar.MINUTE);
				long b1=h1*60+m1-b;
			
				int y=timelineTop+(int)(b1*hourHeight);
				gridPaint.setAlpha(140);
				gridPaint.setColor(Color.YELLOW);
				
				canvas.drawLine(padding+leftMargin, y, width-padding*2, y, gridPaint);	
				// Colour is restored to the grey grid colour and alpha to 140 after the highlight,
				// because gridPaint is shared with other drawing.
				gridPaint.setColor(Color.rgb(180, 180, 180));
			}
			
			gridPaint.setAlpha(140);		
		}
	}
	
	@Override
	protected void drawEntries(Canvas canvas){
		// cal starts at the week start and moves one day per column at the end of the loop, for
		// every column.
		Calendar cal = (Calendar) weekStartCal.clone();

		int labelWidth = (textSize / 2) + dayTextOffset;
		int headerLabelBase = padding + headerHeight;
		// Columns split the width left after padding and the left margin; integer division drops
		// any remainder pixels.
		int columnWidth = (width - (padding * 2 + leftMargin)) / dayCount;
		int textTop=0;
		int idx=0;
		int margin = lineMargin;
		int date_margin=dayNumberBaseline*2;
		final int columnCount = this.columnCount;
		int labelOffset = margin + lineMargin;
		
		// number of characters that fit into a column for title and subtitle text
		int availW=(columnWidth-labelOffset)/(entryTextSize/2);
		// The character limits assume an average glyph width of half the text size: with
		// columnWidth 200, labelOffset 20 and entryTextSize 24, availW = 180 / 12 = 15 characters.
		int availW2=(columnWidth-labelOffset)/(subtitleTextSize/2);
		canvas.drawLine(padding + leftMargin, headerLabelBase, width - padding * 2, headerLabelBase, gridPaint);
		
		for (int i = 1; i <= columnCount; i++) {
			int startX = padding + leftMargin + (i - 1) * columnWidth;

			// When dayCount is not 7, columns past dayCount get no day number or entries but still
			// advance cal.
			if((dayCount==7||i<=dayCount)){
			
			int day_of_month = cal.get(Calendar.DAY_OF_MONTH);
			int month = cal.get(Calendar.MONTH);
			int year=cal.get(Calendar.YEAR);
			// Only the day of month is compared, so the circle marks any column whose day number
			// matches selectedDay.
			boolean today = (selectedDay == day_of_month);
			
			if(today){
				canvas.drawCircle(startX + labelWidth, headerLabelBase + dayNumberBaseline -textSize/3 , todayRadius, todayPaint);
			}

			if(hasToday&&todayColumn==i) {
				dayPaint.setColor(highlightColor);
			} else {
				dayPaint.setColor(textColor);
			}
			
			canvas.drawText(String.format("%d", day_of_month),startX + labelWidth, headerLabelBase + dayNumberBaseline, dayPaint);
			
			int textLimitY=(int)(rowHeight + headerLabelBase-entryTextSize);
			
			// dayStartCal and dayEndCal bound the visible hours of this column's day and are used
			// both for the overlap test and for clipping.
			dayStartCal.set(year,month,day_of_month, hourRange.getStartHour(), 0, 0);
			dayEndCal.set(year, month, day_of_month, hourRange.getEndHour(), 0, 0);
			dayStartCal.set(Calendar.MILLISECOND,0);
			dayEndCal.set(Calendar.MILLISECOND,0);
			
			idx=0;
			
			for (int i2 = 0; i2 < entries.size(); i2++) {
				TaskRecord entry = entries.get(i2);
				
				entryStartCal.setTime(entry.getStartDate());
				entryEndCal.setTime(entry.getEndDate());
				
				final long entryStartMillis=entryStartCal.getTimeInMillis();
				final long  entryEndMillis=entryEndCal.getTimeInMillis();
				
				final long  dayEndMillis=dayEndCal.getTimeInMillis();
				final long  dayStartMillis=dayStartCal.getTimeInMillis();

				// skip entries outside the visible hours of this day
				if((entryStartMillis>dayEndMillis)||(entryEndMillis<dayStartMillis)){
					continue;
				}

				// Extent values -2 and -1 mean no fill colour and fall back to light grey; colour
				// values -2 and 0 fall back to black text.
				if(entry.getExtent()!=-2&&entry.getExtent()!=-1)
					eventPaint.setColor(entry.getExtent());
				else eventPaint.setColor(Color.rgb(210, 210, 210));
				if(entry.getColour()!=-2&&entry.getColour()!=0){
					
					titlePaint.setColor(entry.getColour());
					subtitlePaint.setColor(entry.getColour());
				}
				else{
					titlePaint.setColor(Color.BLACK);
					subtitlePaint.setColor(Color.BLACK);
				}
				
				// The description replaces the notes as title only when it is non-empty and
				// ShowSeats is on; in that case the notes move to the seats line.
				boolean useD=entry.getDescription()!=null&&entry.getDescription().length()>0;

				if(useD)useD=PreferenceSettings.ShowSeats;
				
				String title=useD?entry.getDescription():(entry.getNotes()==null?"":entry.getNotes());
				int w1=title.length()>availW?availW:title.length();

				title= title.substring(0,w1);
				
				String addon=entry.getExtra()==null?"":entry.getExtra();
				addon=addon.substring(0,addon.length()>availW2?availW2:addon.length());
				
				String sp=entry.getTags()==null?"":entry.getTags();
				sp=sp.substring(0,sp.length()>availW2?availW2:sp.length());

				String seats=entry.getNotes()==null?"":entry.getNotes();
				seats=seats.substring(0,seats.length()>availW2?availW2:seats.length());
				
				if(!useD)seats="";

				String badgeText="E:"+entry.getMinIndex()+"  S:"+entry.getMaxIndex();
				
				// If the measured title still overflows the column, one more character is dropped
				// from the character-count estimate.
				if((titlePaint.measureText(title,0,title.length())+labelOffset)>columnWidth){
					title = title.substring(0, w1-1);
				}

				// Times are whole minutes since the epoch, so b and e are minute offsets from the
				// visible start and match the minute scale used by drawHours.
				long entryStart=entry.getStartDate().getTime()/60000;
				long entryEnd=entry.getEndDate().getTime()/60000;
				long dayStartMinute=dayStartCal.getTimeInMillis()/60000;
				long dayEndMinute=dayEndCal.getTimeInMillis()/60000;

				// clip the entry to the visible hours of the day
				if(entryStartCal.before(dayStartCal))entryStart=dayStartMinute;
				
				if(entryEndCal.after(dayEndCal))entryEnd=dayEndMinute;

				long b=entryStart-dayStartMinute, e=entryEnd-dayStartMinute;

				int y1=timelineTop + (int) (b * hourHeight);
				int y2=timelineTop +  (int) (e * hourHeight);

				// For entries shorter than an hour in entry mode, the tags are appended to the
				// extra line and cleared, saving one text line.
				if(!Main.showFullEntryDetails&&sp.length()>0&&showEntries&&(e-b)<60){
					addon=addon +"  "+sp;
					sp="";
				}
				
				int badgeWidth= subtitleTextSize*4;
				// The block is always painted; its text is drawn only when its top lies above
				// textLimitY, one text height above the row's bottom.
				canvas.drawRect(startX+margin, y1, columnWidth-margin+startX, y2, eventPaint);
				
				if(y1<textLimitY){
					boolean showTimeRange=false;

						// The time range line needs SeatSet > 0, zoom of at least SeatSet * 0.2
						// (SeatSet 3 needs zoom 0.6), and an unlocked entry.
						if((PreferenceSettings.SeatSet>0)&&(PreferenceSettings.SeatSet*0.2<=zoom)){
							showTimeRange=true&&!entry.isLocked();
						}
					if(showTimeRange){
					textTop=y1+subtitleTextSize;
					canvas.drawText(DateUtils2.formatTimeRange(entryStartCal,entryEndCal),startX+labelOffset,textTop, subtitlePaint);
					}
					else textTop=y1;
				
					textTop+=entryTextSize;

					canvas.drawText(title,startX+labelOffset,textTop,titlePaint);
					
				// In entry mode the index badge sits at the column's right edge on the title line,
				// over a grey box.
				if(showEntries&&(entry.getMinIndex()>0||entry.getMaxIndex()>0)){
					canvas.drawRect(startX+(columnWidth-badgeWidth),textTop-entryTextSize, startX+(columnWidth-margin),textTop+margin, shadowPaint);
					canvas.drawText(badgeText, startX+(columnWidth-badgeWidth)+margin*2,textTop-2*margin, dividerPaint);
				}

				if(addon.length()>0){

					textTop+=subtitleTextSize;
					canvas.drawText(addon,startX+labelOffset,textTop,subtitlePaint);					
				}
				
				// Each following line is drawn one subtitle height lower, so textTop tracks the
				// bottom of the last drawn line.
				if(sp.length()>0&&(!showEntries||(e-b)>59||Main.showFullEntryDetails)){
					textTop+=subtitleTextSize;
					canvas.drawText(sp,startX+labelOffset,textTop,subtitlePaint);	
				}	
				
				if((!showEntries||Main.showFullEntryDetails)&&(e-b)>40&&seats.length()>0){
					textTop+=subtitleTextSize;
					canvas.drawText(seats,startX+labelOffset,textTop,subtitlePaint);					
				}

				// Outside entry mode the badge goes below the text, only for entries longer than
				// 40 minutes and when zoom reaches AttendCount * 0.2.
				if(!showEntries&&(e-b)>40&&PreferenceSettings.AttendCount>0&&PreferenceSettings.AttendCount*0.2<=zoom&&(entry.getMinIndex()>0||entry.getMaxIndex()>0)){
					int badgeTop=textTop+4;
					canvas.drawRect(startX+labelOffset,badgeTop+3, startX+labelOffset+badgeWidth,badgeTop+subtitleTextSize+3, shadowPaint);
					canvas.drawText(badgeText, startX+labelOffset+4,badgeTop+subtitleTextSize, dividerPaint);				
				}

				// pinned entries are crossed out
				if(entry.isPinned()){
					// The two diagonals form an X from corner to corner of the block.
					canvas.drawLine(startX+margin, y1, startX+columnWidth-margin, y2, this.markPaint);
					canvas.drawLine(startX+margin, y2, startX+columnWidth-margin, y1, this.markPaint);
				}
				
			}
				
				idx++;
			}
			
		}
			cal.add(Calendar.DATE,1);
		}
		canvas.drawLine(padding + leftMargin,height- (padding * 2+4), width - padding * 2,
				height- (padding * 2+4), gridPaint);
	}
	
	@Override
	public CAL.CalDate getDateAt(float x, float y) {
		Calendar cal = (Calendar) weekStartCal.clone();
		int columnWidth = (width - (padding * 2 + leftMargin)) / dayCount;
		
		int originTop =textSize+entryGap+ padding + headerHeight;
		
		// Only touches inside the horizontal grid and not below the header row give a date; the
		// day is weekStart plus the touched column index.
		if (x < padding + leftMargin || x > width - padding || y > originTop) {
			return null;
		}
		int hour = (int) (y - (headerHeight + padding)) / rowHeight;
		int day =(int) ((x - (padding + leftMargin)) / columnWidth);
		cal.add(Calendar.DATE, day);
		return new CAL.CalDate(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));
	}
	
	@Override
	public long getEntryIdAt(float x, float y) {
		Calendar cal = (Calendar) weekStartCal.clone();
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.HOUR_OF_DAY, 0);

		int columnWidth = (width - (padding * 2 + leftMargin)) / dayCount;
		
		// originTop is the top of the entry area; touches above it or outside the grid
		// horizontally return -1 without notifying.
		int originTop =+ padding+ textSize+entryGap+headerHeight;
		
		TaskRecord e1=null;
		
		if (x < padding + leftMargin || x > width - padding || y < originTop) {
			return -1L;
		}
		
		int day = (int) ((x - (padding + leftMargin)) / columnWidth);
		
		cal.add(Calendar.DATE,day);

		long h=hourRange.getStartHour()*60;	
		// Inverts the drawing formula: with start hour 8, hourHeight 1.5 and y 135 pixels below
		// timelineTop, the offset is 90 + 480 = 570 minutes, that is 9:30 on the touched day.
		cal.add(Calendar.MINUTE, (int)((y-timelineTop)/hourHeight+h));
		
		for(TaskRecord e: entries){
			entryStartCal.setTime(e.getStartDate());
			entryEndCal.setTime(e.getEndDate());
			// The first pass needs the time to lie strictly inside an entry and returns the first
			// unlocked hit; locked hits are remembered in e1, last one winning.
			if(entryStartCal.before(cal)&&entryEndCal.after(cal)){
				if(!e.isLocked())return e.getId();
				e1=e;
			}
		}

		// second pass with a tolerance of 15 minutes around each entry
		for(TaskRecord e: entries){
			entryStartCal.setTime(e.getStartDate());
			entryStartCal.add(Calendar.MINUTE,-15);
			entryEndCal.setTime(e.getEndDate());
			entryEndCal.add(Calendar.MINUTE, 15);
			
			if(entryStartCal.before(cal)&&entryEndCal.after(cal)){
				if(!e.isLocked())return e.getId();
				e1=e;
			}
		}
		
		// When only locked entries matched, the last one found is returned instead of treating the
		// touch as an empty slot.
		if(e1!=null)return e1.getId();
		
		// A touch on an empty slot is passed on as a calendar click with the computed time before
		// -1 is returned.
		notifyCalendarClick(cal);
		
		return -1L;
	}
	
	@Override
	protected void initPaints() {
		super.initPaints();

		// Entry blocks are filled rather than stroked.
		eventPaint.setStyle(Paint.Style.FILL);
		
		// dividerPaint draws the bold white badge text and shadowPaint the grey badge background
		// in drawEntries.
		dividerPaint = new Paint();
		dividerPaint.setAntiAlias(true);
		dividerPaint.setTextSize(subtitleTextSize);
		dividerPaint.setStyle(Paint.Style.FILL);
		dividerPaint.setTextAlign(Paint.Align.LEFT);
		dividerPaint.setFakeBoldText(true);
		dividerPaint.setColor(Color.WHITE);
		
		shadowPaint=new Paint();
		
		shadowPaint.setAntiAlias(true);
		
		shadowPaint.setColor(Color.GRAY);
		shadowPaint.setStrokeWidth(entryStrokeWidth);
		shadowPaint.setStyle(Paint.Style.FILL);

	}
}
