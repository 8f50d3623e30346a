package tls2;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/***************************************************************************
* Wrapped list whose elements are cloned when they are added.
***************************************************************************/
public final class CloneableList extends SharedList implements Cloneable {

  /***********************************************************************
   * Creates a CloneableList.
   *
   * @param list      The wrapped list.
   * @param readOnly  Should the list be read-only?
   ***********************************************************************/
  public CloneableList(List list, boolean readOnly) {
    super(list, readOnly);
  }


  @Override
  public boolean addAll(int index, Collection coll) {
    if (readOnly)
      throw new UnsupportedOperationException(BlockCipherOps.decodeString("", 0, 40, 60));
    boolean result = false;
    Iterator iter = coll.iterator();
    if (iter.hasNext()) result = true;
    while (iter.hasNext()) {
      Object item = iter.next();
      try {
        item = ((ItemHolder) item).clone();
      }
      catch (CloneNotSupportedException e) {
        // A holder whose item cannot be cloned is added as it is, at the same place.
      }
      add(index++, item);
    }
    return result;
  }


  @Override
  public boolean addAll(Collection coll) {
    return addAll(super.size(), coll);
  }


  @Override
  public Object clone() throws CloneNotSupportedException {
    Vector list = new Vector();
    for (int i = 0; i < super.size(); i++)
      list.add(((ItemHolder) get(i)).value.clone());
    return new CloneableList(list, readOnly);
  }


  @Override
  public int size() {
    return super.size();
  }


  @Override
  public Object unwrap(Object obj) {
    return ((ItemHolder) obj).value;
  }


  @Override
  public Object wrap(Object obj) {
    return new ItemHolder((ListItem) obj);
  }
}
