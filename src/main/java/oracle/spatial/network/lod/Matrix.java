/*
 * Stores objects in a rows-by-columns array fixed at construction; an index out of range throws.
 */
package oracle.spatial.network.lod;

/**
 * A fixed-size matrix of objects.
 */
public class Matrix
{
  private Object[][] values;

  public Matrix(int rows, int columns)
  {
    this.values = new Object[rows][columns];
  }

  public Object get(int row, int column)
  {
    return this.values[row][column];
  }

  public void set(int row, int column, Object value)
  {
    this.values[row][column] = value;
  }

  public int getColumnDimension()
  {
    // A matrix with zero rows reports zero columns, whatever column count it was built with.
    return this.values.length == 0 ? 0 : this.values[0].length;
  }
}
