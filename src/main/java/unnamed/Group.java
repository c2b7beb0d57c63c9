package unnamed;

import java.util.List;

/**
 * What the mark sheet (SI) and the seating plan (CLOV) keep across a configuration change: their
 * cell lists and the lesson being edited.
 */
public class Group {
	public List<Lesson> hiddenRows;
	public List<Lesson> visibleRows;
	public Task summary;
	public List<Lesson> notes;
	public List<Lesson> marks;
	public Task state;
}
