/*
 * Tests DataSet and MCDataSet. datos() declares three fields and adds four rows, and nombres()
 * walks the cursor from first while it returns more than -1, listing names in row order. The tests
 * cover descriptor rules, navigation, typed getters, search, sorting on several fields with nulls,
 * subsets, concatenation, per-row change states, MCDataSet paging and conversion of info objects,
 * and running Application in its own JVM.
 */
package jfactory.exchange;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import jfactory.RunMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataSetTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** nombre, edad, alta: (ana,30,3) (luis,25,null) (eva,30,1) (bea,25,2) */
	private static DataSet datos(DataSet ds) throws Exception {
		// A descriptor takes a name, a label that may be null and a Field type.
		ds.addFieldDescriptor(new FieldDescriptor("nombre", "Nombre", Field.STRING));
		ds.addFieldDescriptor(new FieldDescriptor("edad", null, Field.INT));
		ds.addFieldDescriptor(new FieldDescriptor("alta", null, Field.DATE));
		String[] n = {"ana", "luis", "eva", "bea"};
		int[] e = {30, 25, 30, 25};
		// Dates of 3, 1 and 2 ms and one null fix the order that the sort by alta must give.
		Date[] a = {new Date(3), null, new Date(1), new Date(2)};
		for (int i = 0; i < n.length; i++) {
			// newElement adds a row that the following setValueByName calls write into.
			ds.newElement();
			ds.setValueByName("nombre", n[i]);
			ds.setValueByName("edad", e[i]);
			ds.setValueByName("alta", a[i]);
		}
		return ds;
	}

	private static String nombres(DataSet ds) throws Exception {
		StringBuffer sb = new StringBuffer();
		for (int r = ds.first(); r > -1; r = ds.next())
			sb.append(ds.getStringByName("nombre")).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void camposYNavegacion() throws Exception {
		DataSet ds = new DataSet();
		// Before any descriptor the count is -1 and navigation throws; newElement without
		// descriptors throws too.
		assertEquals(-1, ds.getNumElements());
		try { ds.first(); fail(); } catch (DataSetNotEstablishedException ex) { }
		try { ds.newElement(); fail(); } catch (FileDescriptorsNotExistException ex) { }
		datos(ds);
		// Once rows exist no descriptor can be added; type 8 and a repeated name are also
		// rejected.
		try { ds.addFieldDescriptor(new FieldDescriptor("otro", null, Field.LONG)); fail(); } catch (DataSetEstablishedException ex) { }
		try { new DataSet().addFieldDescriptor(new FieldDescriptor("x", null, 8)); fail(); } catch (IncorrectTypeFieldException ex) { }
		DataSet d2 = new DataSet();
		d2.addFieldDescriptor(new FieldDescriptor("x", null, Field.INT));
		try { d2.addFieldDescriptor(new FieldDescriptor("x", null, Field.INT)); fail(); } catch (RepeatedFieldDescriptorException ex) { }

		assertEquals(4, ds.getNumElements());
		assertEquals("ana luis eva bea", nombres(ds));
		// A failed next returns -1 and leaves the cursor on the last row, so previous moves to eva
		// and returns 0.
		assertEquals(-1, ds.next());
		assertEquals(0, ds.previous());
		assertEquals("eva", ds.getStringByName("nombre"));
		assertEquals(30, ds.getIntByName("edad"));
		assertEquals(new Date(1), ds.getDateByName("alta"));
		// absolute counts from 0 and returns 0 on success: row 1 is luis with a null alta, and 4
		// is past the end.
		assertEquals(0, ds.absolute(1));
		assertTrue(ds.getFieldByName("alta").isNullValue());
		assertEquals(-1, ds.absolute(4));
		assertEquals(0, ds.first());
		assertEquals(-1, ds.previous());
		assertEquals("Nombre", ds.getFieldDescriptorByPosition(0).getLabel());
		assertEquals(Field.DATE, ds.getFieldDescriptorByName("alta").getType());
		try { ds.getStringByName("nada"); fail(); } catch (NoSuchFieldDescriptorException ex) { }
		// Position 3 is past the three descriptors, and reading text as int raises
		// ValueFormatException.
		try { ds.getFieldDescriptorByPosition(3); fail(); } catch (IndexOutDataSetException ex) { }
		try { ds.getIntByName("nombre"); fail(); } catch (ValueFormatException ex) { }
	}

	@Test
	public void buscarOrdenarSubconjuntoYConcatenar() throws Exception {
		DataSet ds = datos(new DataSet());
		Hashtable h = new Hashtable();
		h.put("edad", "30");
		// Every key must match: edad 30 gives rows 0 and 2, adding nombre eva leaves 2, and an
		// unknown field throws.
		assertEquals("[0, 2]", Arrays.toString(ds.find(h)));
		h.put("nombre", "eva");
		assertEquals("[2]", Arrays.toString(ds.find(h)));
		h.put("nada", "1");
		try { ds.find(h); fail(); } catch (NoSuchFieldDescriptorException ex) { }

		// The clone keeps the original order, so sort reorders ds in place without touching the
		// copy.
		DataSet copia = (DataSet) ds.clone();
		ds.sort(new Vector(Arrays.asList("edad", "nombre")));
		// edad then nombre: bea, luis at 25, then ana, eva at 30; by alta, the null row luis comes
		// first.
		assertEquals("bea luis ana eva", nombres(ds));
		ds.sort(new Vector(Arrays.asList("alta")));
		assertEquals("luis eva bea ana", nombres(ds));
		assertEquals("ana luis eva bea", nombres(copia));
		// las filas con el campo nulo forman un grupo que se ordena por el campo siguiente
		DataSet nulos = datos(new DataSet());
		nulos.absolute(0);
		nulos.setValueByName("alta", (Date) null);
		nulos.sort(new Vector(Arrays.asList("alta", "nombre")));
		assertEquals("ana luis eva bea", nombres(nulos));

		// subset bounds are inclusive: rows 1-2 of luis eva bea ana; writing into the subset
		// leaves ds unchanged.
		DataSet sub = ds.subset(1, 2);
		assertEquals(2, sub.getNumElements());
		assertEquals("eva bea", nombres(sub));
		sub.setValueByName("nombre", "otra");
		assertEquals("luis eva bea ana", nombres(ds));
		// An end past the last row or a start after the end throws.
		try { ds.subset(2, 4); fail(); } catch (IndexOutDataSetException ex) { }
		try { ds.subset(2, 1); fail(); } catch (IndexOutDataSetException ex) { }

		// The appended rows keep their values after copia is changed.
		ds.concat(copia);
		copia.first();
		copia.setValueByName("nombre", "otra");
		assertEquals(8, ds.getNumElements());
		assertEquals("luis eva bea ana ana luis eva bea", nombres(ds));
	}

	@Test
	public void estadosDeLosElementos() throws Exception {
		DataSet ds = datos(new DataSet());
		// Newly added rows need creating until resetElementsState clears every row.
		assertTrue(ds.isCreateNeeded());
		ds.resetElementsState();
		ds.absolute(2);
		assertFalse(ds.isCreateNeeded() || ds.isUpdateNeeded() || ds.isDeleteNeeded());
		ds.setValueByName("edad", 31);
		assertTrue(ds.isUpdateNeeded());
		// Deleting marks the current row; row 0 shows no update, and resetElementState clears only
		// the current row.
		ds.deleteElement();
		assertTrue(ds.isDeleteNeeded());
		ds.first();
		assertFalse(ds.isUpdateNeeded());
		ds.absolute(2);
		ds.resetElementState();
		assertFalse(ds.isUpdateNeeded() || ds.isDeleteNeeded());
	}

	@Test
	public void mcDataSetPaginaYConvierteInfos() throws Exception {
		MCDataSet mc = (MCDataSet) datos(new MCDataSet());
		mc.setSubCode("OK");
		// A page keeps the subcode, the total of 4 rows and whether rows follow; rows 0-1 leave
		// more, rows 2-3 leave none.
		MCDataSet pag = (MCDataSet) mc.subset(0, 1);
		assertEquals("ana luis", nombres(pag));
		assertTrue(pag.hasMoreData());
		assertEquals(4, pag.getNumTotalData());
		assertEquals("OK", pag.getSubCode());
		pag = (MCDataSet) mc.subset(2, 3);
		assertEquals("eva bea", nombres(pag));
		assertFalse(pag.hasMoreData());
		try { mc.subset(3, 4); fail(); } catch (IndexOutDataSetException ex) { }

		WebSearchInfo info = new WebSearchInfo();
		info.setTitle("Titulo");
		info.setUrl("http://127.0.0.1/");
		// Conversion gives one row with the info's fields, null where unset; an error ResultInfo
		// sets the error state and subcode, and a non-info object throws.
		MCDataSet ds = MCDataSet.convertInfoToDataSet(info, null);
		assertEquals(1, ds.getNumElements());
		assertEquals("Titulo", ds.getStringByName("titleObject"));
		assertEquals("http://127.0.0.1/", ds.getStringByName("url"));
		assertTrue(ds.getFieldByName("summary").isNullValue());
		ds = MCDataSet.convertInfoToDataSet(new ResultInfo(true, "E01", "mal"), null);
		assertTrue(ds.isError());
		assertEquals("E01", ds.getSubCode());
		try { MCDataSet.convertInfoToDataSet("texto", null); fail(); } catch (DataSetErrorInConversionException ex) { }
	}

	@Test
	public void applicationTerminaConLaBusquedaDeUnCampoQueNoExiste() throws Exception {
		// run needs exit code 0, and the whole output must be that exception line.
		String out = RunMain.run(tmp.getRoot(), "jfactory.exchange.Application");
		assertEquals("jfactory.exchange.NoSuchFieldDescriptorException: There isn't FieldDescriptor with the specified name: .", out.trim());
	}
}
