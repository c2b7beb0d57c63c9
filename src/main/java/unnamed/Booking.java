/*
 * Carries one class entry as plain fields with getters and setters and no other logic; the loader
 * fills it in the order given below. The long fields confirmedAt, checkOut and createdAt start at
 * -1 to mean not set, the two dates start null and the strings start empty.
 */
package unnamed;

/**
 * A class entry with its dates as DbRecordLoader.readAssessment reads it by position: guest,
 * deposit, start, source, paid, cancelled, confirmedAt, room, nights, notes, guests, checkOut,
 * end, createdAt.
 */
public class Booking extends NamedItem {

	private String guest = "";
	private float deposit;
	private java.util.Date start;
	private String source = "";
	private boolean paid;
	private boolean cancelled;
	private long confirmedAt = -1;
	private String room = "";
	private int nights;
	private String notes = "";
	private int guests;
	private long checkOut = -1;
	private java.util.Date end;
	private long createdAt = -1;

	public String getGuest() { return guest; }
	public void setGuest(String guest) { this.guest = guest; }
	public float getDeposit() { return deposit; }
	public void setDeposit(float deposit) { this.deposit = deposit; }
	/**
	 * Null until setStart is called; the same holds for getEnd.
	 */
	public java.util.Date getStart() { return start; }
	public void setStart(java.util.Date start) { this.start = start; }
	public String getSource() { return source; }
	public void setSource(String source) { this.source = source; }
	public boolean isPaid() { return paid; }
	/**
	 * Both getters return the same flag, and cancelled has the same pair.
	 */
	public boolean getPaid() { return paid; }
	public void setPaid(boolean paid) { this.paid = paid; }
	public boolean isCancelled() { return cancelled; }
	public boolean getCancelled() { return cancelled; }
	public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
	public long getConfirmedAt() { return confirmedAt; }
	public void setConfirmedAt(long confirmedAt) { this.confirmedAt = confirmedAt; }
	public String getRoom() { return room; }
	public void setRoom(String room) { this.room = room; }
	public int getNights() { return nights; }
	public void setNights(int nights) { this.nights = nights; }
	public String getNotes() { return notes; }
	public void setNotes(String notes) { this.notes = notes; }
	public int getGuests() { return guests; }
	public void setGuests(int guests) { this.guests = guests; }
	public long getCheckOut() { return checkOut; }
	public void setCheckOut(long checkOut) { this.checkOut = checkOut; }
	public java.util.Date getEnd() { return end; }
	public void setEnd(java.util.Date end) { this.end = end; }
	public long getCreatedAt() { return createdAt; }
	public void setCreatedAt(long createdAt) { this.createdAt = createdAt; }
	/**
	 * Returns guest rather than the text field inherited from NamedItem, so setGuest changes what
	 * getName returns.
	 */
	public String getName() { return guest; }
}
