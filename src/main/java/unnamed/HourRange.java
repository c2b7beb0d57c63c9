package unnamed;

/**
 * The hours of the day a calendar grid shows, read from a setting of the form "start-end" in
 * whole hours (e.g. "7-19"). A missing or unreadable setting gives 7 to 19.
 */
public class HourRange {

	private int startHour = 7;
	private int endHour = 19;

	public HourRange(String range) {
		if (range != null) {
			String[] parts = range.split("-");
			try {
				int start = Integer.parseInt(parts[0].trim());
				int end = Integer.parseInt(parts[1].trim());
				if (start >= 0 && end <= 24 && start < end) {
					startHour = start;
					endHour = end;
				}
			} catch (RuntimeException e) {
				// keeps the default hours
			}
		}
	}

	public int getStartHour() {
		return startHour;
	}

	public int getEndHour() {
		return endHour;
	}

	/** The shown span in minutes. */
	public int getTotalHeight() {
		return (endHour - startHour) * 60;
	}
}
