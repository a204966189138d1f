package androidx.databinding;

/**
 * Written by hand in place of the mapper the data-binding build plugin generates. DataBindingUtil
 * creates this class by name; it joins the app's mapper, and through its dependencies the base
 * adapters' one, into the single mapper the runtime asks.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    public DataBinderMapperImpl() {
        addMapper(new com.galvimex.dakar.DataBinderMapperImpl());
    }
}
