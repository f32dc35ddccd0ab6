-- Tables of the SCA database that exportsca reads.
CREATE TABLE project (
	id text PRIMARY KEY,
	user_id text,
	name text
);

-- name is LANGUAGE or INCLUDE_PREDEFINED_CONCEPTS
CREATE TABLE project_property (
	project_id text REFERENCES project(id),
	name text,
	value text
);

-- the top category is named "Top" and has no parent
CREATE TABLE category (
	id text PRIMARY KEY,
	project_id text REFERENCES project(id),
	parent_id text REFERENCES category(id),
	name text,
	value text,
	has_base_truth_values boolean
);

-- the top concept has no parent
CREATE TABLE concept (
	id text PRIMARY KEY,
	project_id text REFERENCES project(id),
	parent_id text REFERENCES concept(id),
	name text,
	value text,
	pre_defined boolean,
	enabled boolean,
	case_insensitive boolean,
	priority integer
);
