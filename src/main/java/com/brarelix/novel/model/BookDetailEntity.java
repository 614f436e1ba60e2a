/*
 * Holds one book's details and lets Android pass them between components as a Parcel: source,
 * cover images, pricing, chapter counts, current chapter fields, and file path, extension and size
 * fields. writeToParcel flattens every field declared here into the parcel in one fixed sequence.
 * The Parcel constructor, reached through CREATOR, reads them back in exactly that sequence, so
 * the two lists must change together. Getters and setters are plain field access with no checks or
 * conversions.
 */
package com.brarelix.novel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brarelix.novel.data.model.BaseModel;

/**
 * Field declaration order is not the parcel order. For example, icon_url is declared in the middle
 * of the first group but is the third value written and read, so never copy the declaration list
 * when editing either parcel method.
 */
public class BookDetailEntity extends BaseModel implements Parcelable {
    private String source_id;
    private String source_name;
    private String source_bid;
    private String book_name;
    private int category;
    private String author;
    private int status;
    private long click_count;  //阅读量
    /**
     * word_count is text rather than a number, so it goes through writeString/readString and may
     * be null.
     */
    private String word_count;
    private String big_coverlogo;
    /**
     * score and price are doubles and cross the parcel unchanged through writeDouble/readDouble.
     */
    private double score;
    private int chapter_count;
    private int free_chaptercount;
    private double price;
    private int charge_mode;
    private String tag;
    private String small_coverlogo;
    private String first_chpaterid;
    private String share_url;
    /**
     * is_end and is_long are the only booleans in the class, and each is parceled as a single
     * byte.
     */
    private boolean is_end;
    private boolean is_long;
    private int is_star;
    /**
     * is_self and isLocal start at 0 when the no-arg constructor is used; the Parcel constructor
     * overwrites both with the parceled values.
     */
    private int is_self = 0;
    private int is_onshelf;
    private String icon_url;   //icon
    private int palyorder;

    private String current_chapter_id;
    private int current_chapter_index;
    private int current_chapter_offest;
    private String current_chapter_name;
    private int type;
    private int review_status;

    private int isLocal = 0;
    private String book_id;
    private String book_path;
    private String extension;
    /**
     * bookSize is a long, so it must stay paired with writeLong/readLong; reading it with readInt
     * would misalign every value after it.
     */
    private long bookSize;    //大小
    private String linkFilePath;  //衔接文件路径
    private int review_num;    //评论数量
    private String content;


    /**
     * Parcel stores no field names, so each read consumes the next value in write order. Swapping
     * two reads of the same type silently exchanges their values, and a type mismatch shifts every
     * later read. A new field must be added at the same position here and in writeToParcel.
     */
    protected BookDetailEntity(Parcel in) {
        source_id = in.readString();
        source_name = in.readString();
        icon_url = in.readString();
        source_bid = in.readString();
        book_name = in.readString();
        category = in.readInt();
        author = in.readString();
        status = in.readInt();
        click_count = in.readLong();
        word_count = in.readString();
        big_coverlogo = in.readString();
        score = in.readDouble();
        chapter_count = in.readInt();
        free_chaptercount = in.readInt();
        price = in.readDouble();
        charge_mode = in.readInt();
        is_onshelf = in.readInt();
        tag = in.readString();
        first_chpaterid = in.readString();
        small_coverlogo = in.readString();
        current_chapter_id = in.readString();
        // Offset is read before index, matching the write order rather than the declaration order.
        // Both are ints, so reversing only one side would swap them without any error.
        current_chapter_offest = in.readInt();
        current_chapter_index = in.readInt();
        current_chapter_name = in.readString();
        is_self = in.readInt();
        share_url = in.readString();
        palyorder = in.readInt();

        book_id = in.readString();
        isLocal = in.readInt();
        book_path = in.readString();
        extension = in.readString();
        bookSize = in.readLong();
        linkFilePath = in.readString();
        content = in.readString();
        is_star = in.readInt();
        // Any nonzero byte counts as true. A book written with is_long true writes byte 1, and 1
        // != 0 reads back as true.
        is_long = in.readByte() != 0;
        type = in.readInt();
        review_status = in.readInt();
        review_num = in.readInt();
        is_end = in.readByte() != 0;
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel and to allocate typed arrays.
     * createFromParcel defers entirely to the protected constructor.
     */
    public static final Creator<BookDetailEntity> CREATOR = new Creator<BookDetailEntity>() {
        @Override
        public BookDetailEntity createFromParcel(Parcel in) {
            return new BookDetailEntity(in);
        }

        @Override
        public BookDetailEntity[] newArray(int size) {
            // The array holds nulls; callers fill the slots.
            return new BookDetailEntity[size];
        }
    };

    public String getSource_id() {
        return source_id;
    }

    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }

    public String getSource_name() {
        return source_name;
    }

    public void setSource_name(String source_name) {
        this.source_name = source_name;
    }

    public String getSource_bid() {
        return source_bid;
    }

    public void setSource_bid(String source_bid) {
        this.source_bid = source_bid;
    }

    public String getBook_name() {
        return book_name;
    }

    public void setBook_name(String book_name) {
        this.book_name = book_name;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getClick_count() {
        return click_count;
    }

    public void setClick_count(long click_count) {
        this.click_count = click_count;
    }

    public String getWord_count() {
        return word_count;
    }

    public void setWord_count(String word_count) {
        this.word_count = word_count;
    }

    public String getBig_coverlogo() {
        return big_coverlogo;
    }

    public void setBig_coverlogo(String big_coverlogo) {
        this.big_coverlogo = big_coverlogo;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public int getChapter_count() {
        return chapter_count;
    }

    public void setChapter_count(int chapter_count) {
        this.chapter_count = chapter_count;
    }

    public int getFree_chaptercount() {
        return free_chaptercount;
    }

    public void setFree_chaptercount(int free_chaptercount) {
        this.free_chaptercount = free_chaptercount;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getCharge_mode() {
        return charge_mode;
    }

    public void setCharge_mode(int charge_mode) {
        this.charge_mode = charge_mode;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getSmall_coverlogo() {
        return small_coverlogo;
    }

    public void setSmall_coverlogo(String small_coverlogo) {
        this.small_coverlogo = small_coverlogo;
    }

    public String getFirst_chpaterid() {
        return first_chpaterid;
    }

    public void setFirst_chpaterid(String first_chpaterid) {
        this.first_chpaterid = first_chpaterid;
    }

    public boolean isIs_end() {
        return is_end;
    }

    public void setIs_end(boolean is_end) {
        this.is_end = is_end;
    }

    public boolean isIs_long() {
        return is_long;
    }

    public void setIs_long(boolean is_long) {
        this.is_long = is_long;
    }

    public String getCurrent_chapter_id() {
        return current_chapter_id;
    }

    public void setCurrent_chapter_id(String current_chapter_id) {
        this.current_chapter_id = current_chapter_id;
    }

    public int getCurrent_chapter_index() {
        return current_chapter_index;
    }

    public void setCurrent_chapter_index(int current_chapter_index) {
        this.current_chapter_index = current_chapter_index;
    }

    public int getCurrent_chapter_offest() {
        return current_chapter_offest;
    }

    public void setCurrent_chapter_offest(int current_chapter_offest) {
        this.current_chapter_offest = current_chapter_offest;
    }

    public String getCurrent_chapter_name() {
        return current_chapter_name;
    }

    public void setCurrent_chapter_name(String current_chapter_name) {
        this.current_chapter_name = current_chapter_name;
    }

    public int getIs_star() {
        return is_star;
    }

    public void setIs_star(int is_star) {
        this.is_star = is_star;
    }

    public int getIs_self() {
        return is_self;
    }

    public void setIs_self(int is_self) {
        this.is_self = is_self;
    }

    public int getIs_onshelf() {
        return is_onshelf;
    }

    public void setIs_onshelf(int is_onshelf) {
        this.is_onshelf = is_onshelf;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public int getPalyorder() {
        return palyorder;
    }

    public void setPalyorder(int palyorder) {
        this.palyorder = palyorder;
    }

    public String getBook_id() {
        return book_id;
    }

    public void setBook_id(String book_id) {
        this.book_id = book_id;
    }

    public int getIsLocal() {
        return isLocal;
    }

    public void setIsLocal(int isLocal) {
        this.isLocal = isLocal;
    }

    public String getBook_path() {
        return book_path;
    }

    public void setBook_path(String book_path) {
        this.book_path = book_path;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public long getBookSize() {
        return bookSize;
    }

    public void setBookSize(long bookSize) {
        this.bookSize = bookSize;
    }

    public String getLinkFilePath() {
        return linkFilePath;
    }

    public void setLinkFilePath(String linkFilePath) {
        this.linkFilePath = linkFilePath;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getReview_status() {
        return review_status;
    }

    public void setReview_status(int review_status) {
        this.review_status = review_status;
    }

    public int getReview_num() {
        return review_num;
    }

    public void setReview_num(int review_num) {
        this.review_num = review_num;
    }

    /**
     * Leaves every field at its Java default (null, 0, 0.0 or false), apart from the explicit 0
     * initializers on is_self and isLocal. Use it to build a book in code rather than from a
     * Parcel.
     */
    public BookDetailEntity() {
    }

    /**
     * Returns 0 because none of the written values are file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source_id);
        dest.writeString(source_name);
        dest.writeString(icon_url);
        dest.writeString(source_bid);
        dest.writeString(book_name);
        dest.writeInt(category);
        dest.writeString(author);
        dest.writeInt(status);
        dest.writeLong(click_count);
        dest.writeString(word_count);
        dest.writeString(big_coverlogo);
        dest.writeDouble(score);
        dest.writeInt(chapter_count);
        dest.writeInt(free_chaptercount);
        dest.writeDouble(price);
        dest.writeInt(charge_mode);
        dest.writeInt(is_onshelf);
        dest.writeString(tag);
        dest.writeString(first_chpaterid);
        dest.writeString(small_coverlogo);
        dest.writeString(current_chapter_id);
        dest.writeInt(current_chapter_offest);
        dest.writeInt(current_chapter_index);
        dest.writeString(current_chapter_name);
        dest.writeInt(is_self);
        dest.writeString(share_url);
        dest.writeInt(palyorder);

        dest.writeString(book_id);
        dest.writeInt(isLocal);
        dest.writeString(book_path);
        dest.writeString(extension);
        dest.writeLong(bookSize);
        dest.writeString(linkFilePath);
        dest.writeString(content);
        dest.writeInt(is_star);
        // Booleans go out as byte 1 or 0. is_end is written last, so it must stay the final read
        // in the constructor.
        dest.writeByte((byte) (is_long ? 1 : 0));
        dest.writeInt(type);
        dest.writeInt(review_status);
        dest.writeInt(review_num);
        dest.writeByte((byte) (is_end ? 1 : 0));
    }
}
