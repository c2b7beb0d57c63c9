package unnamed;

/**
 * One row of the persons table, as DbRecordLoader.readContact fills it and saveContact stores it
 * (the column names do not match the field names, see readContact): email = firstname,
 * name = lastname, phone = email, address = phone, jobTitle = pn_ph2, nickname = pn_ph3,
 * city = street, state = streetnumber, zip = state, country = zip, website = city,
 * notes = country, company = pn_px (the salutation), flags = status, rank = pn_ri,
 * encryption = pn_e.
 */
public class Contact extends NamedItem {

	private String email = "";
	private String name = "";
	private String phone = "";
	private String address = "";
	private String jobTitle = "";
	private String nickname = "";
	private String city = "";
	private String state = "";
	private String zip = "";
	private String country = "";
	private String website = "";
	private String notes = "";
	private String company = "";
	private int flags;
	private int rank;
	private int encryption;
	private java.util.Date birthday;

	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getJobTitle() { return jobTitle; }
	public void setJobTitle(String jobTitle) { this.jobTitle = jobTitle; }
	public String getNickname() { return nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getState() { return state; }
	public void setState(String state) { this.state = state; }
	public String getZip() { return zip; }
	public void setZip(String zip) { this.zip = zip; }
	public String getCountry() { return country; }
	public void setCountry(String country) { this.country = country; }
	public String getWebsite() { return website; }
	public void setWebsite(String website) { this.website = website; }
	public String getNotes() { return notes; }
	public void setNotes(String notes) { this.notes = notes; }
	public String getCompany() { return company; }
	public void setCompany(String company) { this.company = company; }
	public int getFlags() { return flags; }
	public void setFlags(int flags) { this.flags = flags; }
	public int getRank() { return rank; }
	public void setRank(int rank) { this.rank = rank; }
	public int getEncryption() { return encryption; }
	public void setEncryption(int encryption) { this.encryption = encryption; }
	public java.util.Date getBirthday() { return birthday; }
	public void setBirthday(java.util.Date birthday) { this.birthday = birthday; }
	public String getSalutation() { return company; }
	public void setSalutation(String salutation) { this.company = salutation; }
}
