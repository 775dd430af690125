// Stands in for top.zibin.luban.CompressionPredicate: decides which paths Luban may compress.
package top.zibin.luban;

public interface CompressionPredicate {

    /** false: the file is passed through unchanged. */
    boolean apply(String path);
}
